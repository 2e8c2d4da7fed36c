// Stand-in for Firebase JobDispatcher's JobParameters (not served by any reachable registry): what
// a started job is handed; the app reads nothing from it.
package com.firebase.jobdispatcher;

public class JobParameters {
}
