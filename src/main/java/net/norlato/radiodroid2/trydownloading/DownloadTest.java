/*
 * Downloads one URL in a background thread and reports progress through runOnUiThread. onCreate
 * reads the intent extras, fills the header and picks the target folder from isVideoDownloaded,
 * then starts the thread. download streams into a ".part" file, checks that the byte count matches
 * a known length, closes everything and renames the file into place. Only then does it mark the
 * URL in preferences. On any exception it deletes the .part file and shows the error text.
 */
package net.norlato.radiodroid2.trydownloading;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.norlato.radiodroid2.R;

/**
 * Downloads URL_TO_DOWNLOAD as NAME_FILE: audio into Downloads/KirtanRecordings, video
 * (isVideoDownloaded) into KirtanRecordings under the external storage root, the folders the
 * callers check. The file is written under a temporary name and renamed when complete, so a failed
 * download leaves nothing behind. On success the URL is stored as true in the default preferences.
 */
public class DownloadTest extends AppCompatActivity {
    private static final String TAG = "DownloadTest";

    TextView ragiName, percent, status;
    ImageView ragiImage;
    ProgressBar progressBar;
    String urlToDownload, nameFile;
    File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_test);

        urlToDownload = getIntent().getStringExtra("URL_TO_DOWNLOAD");
        nameFile = getIntent().getStringExtra("NAME_FILE");
        setTitle(nameFile);

        ragiName = findViewById(R.id.downloadRagiName);
        ragiImage = findViewById(R.id.downloadRagiImage);
        progressBar = findViewById(R.id.downloadProgress);
        percent = findViewById(R.id.downloadPercent);
        status = findViewById(R.id.downloadStatus);

        ragiName.setText(getIntent().getStringExtra("ragi_name"));
        Glide.with(getApplicationContext()).load(getIntent().getStringExtra("ragi_image")).into(ragiImage);
        percent.setText(getString(R.string.download_percent, 0));
        status.setText(R.string.download_running);

        // The folder must stay the same as the one SplashScreen or VideosDownloaded scans, or the
        // finished file will not be listed.
        if (getIntent().getBooleanExtra("isVideoDownloaded", false)) {
            folder = new File(Environment.getExternalStorageDirectory() + "/KirtanRecordings");
        } else {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/KirtanRecordings");
        }

        // Network calls are not allowed on the main thread in Android, so the download runs on a
        // plain thread, and views are touched only through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    /**
     * Runs on the background thread; every view change goes through runOnUiThread.
     */
    private void download() {
        File target = new File(folder, nameFile);
        File part = new File(folder, nameFile + ".part");
        try {
            // The result is not checked; if the folder cannot be made, the FileOutputStream below
            // fails and the catch reports it.
            folder.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(urlToDownload).openConnection();
            // This is -1 when the server sends no length; then no percentages appear until the
            // final 100.
            long total = connection.getContentLengthLong();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = 0;
                int read;
                // read returns -1 only at end of stream; each chunk is written before the count
                // moves on.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    done += read;
                    // Posts only when the whole percent changes. With total 1000000, 8192 bytes
                    // gives 0 (no post) and 16384 gives 1, so at most about 101 posts. The
                    // multiply is done in long, so large files do not overflow.
                    if (total > 0 && (int) (done * 100 / total) != shown) {
                        shown = (int) (done * 100 / total);
                        showProgress(shown);
                    }
                }
                // A stream cut short is caught only when the length was known; with an unknown
                // length, any amount counts as complete.
                if (total > 0 && done < total) {
                    throw new IOException("Connection closed after " + done + " of " + total + " bytes");
                }
            } finally {
                // Closing in finally releases the file even on failure, so the catch can delete
                // the .part file.
                output.close();
                input.close();
                connection.disconnect();
            }
            // The final name appears only after the whole body is written and closed.
            if (!part.renameTo(target)) {
                throw new IOException("Could not rename " + part + " to " + target);
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The URL itself is the key; commit writes synchronously, which is acceptable on this
            // background thread.
            sharedPreferences.edit().putBoolean(urlToDownload, true).commit();
            showProgress(100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status.setText(getString(R.string.download_done, target.getAbsolutePath()));
                }
            });
        } catch (final Exception e) {
            Log.e(TAG, "download: failed: " + e.toString());
            // Also removes the partial file when the rename fails; the target name was never
            // written, so no file is left under it.
            part.delete();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status.setText(getString(R.string.download_failed, e.toString()));
                }
            });
        }
    }

    /**
     * Callable from any thread; the views are updated on the main thread.
     */
    private void showProgress(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(value);
                percent.setText(getString(R.string.download_percent, value));
            }
        });
    }
}
