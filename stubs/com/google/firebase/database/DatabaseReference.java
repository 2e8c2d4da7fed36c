// Stand-in for Firebase Realtime Database's DatabaseReference (not served by any reachable
// registry): a path into the JSON tree; as a Query it reads the whole node ordered by key.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(childPath);
    }
}
