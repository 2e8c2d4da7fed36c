/*
 * Launches the launcher activity that the manifest declares, the way Android would, under
 * Robolectric. It then prints the Application class, the home screen's heading and the title of
 * each tile the RecyclerView has laid out, and asserts nothing.
 */
package net.norlato.radiodroid2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not one of the tests: Robolectric starts the manifest's Application
 * and launcher activity as Android would, and this prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so this follows whichever activity the
        // manifest marks as launcher. If none is marked, the result is null and the next statement
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives create, start, resume and visible, so the home screen is fully built
        // before its views are read.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks still queued on the main looper, so posted work such as adapter updates
        // is done before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Heading: " + ((TextView) home.findViewById(R.id.heading)).getText());
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        // Only attached children are counted, so tiles the RecyclerView has not laid out are not
        // printed.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView title = tiles.getChildAt(i).findViewById(R.id.titlee);
            System.out.println("Tile: " + title.getText());
        }
    }
}
