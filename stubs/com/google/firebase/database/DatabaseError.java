// Stand-in for Firebase Realtime Database's DatabaseError (not served by any reachable registry):
// the app only names the type in onCancelled; reading the local tree never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
