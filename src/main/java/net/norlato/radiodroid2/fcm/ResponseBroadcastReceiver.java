/*
 * Handles the package-local broadcast from the messaging service: on RESULT_OK it toasts the
 * toastMessage extra and opens ActivityMain. FLAG_ACTIVITY_NEW_TASK is needed because it starts
 * the activity from a non-activity context.
 */
package net.norlato.radiodroid2.fcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.norlato.radiodroid2.ActivityMain;

public class ResponseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which is not RESULT_OK (-1), so such a broadcast does
        // nothing.
        int resultCode = intent.getIntExtra("resultCode", 0);
        if (resultCode == Activity.RESULT_OK) {
            Intent activityIntent = new Intent(context.getApplicationContext(), ActivityMain.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Toast.makeText(context, intent.getStringExtra("toastMessage"), Toast.LENGTH_SHORT).show();
            context.startActivity(activityIntent);
        }
    }
}
