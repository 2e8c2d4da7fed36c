// Stand-in for Firebase JobDispatcher's JobParameters (not served by any reachable registry): the
// parameters a started job gets, its tag.
package com.firebase.jobdispatcher;

public class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
