// Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served by any reachable registry):
// runs a job by starting its service with an intent that carries the job's tag.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(context, job.service);
        intent.putExtra(JobService.EXTRA_TAG, job.tag);
        context.startService(intent);
    }
}
