/*
 * Scans Downloads/KirtanRecordings once in onCreate and keeps the files matching
 * MainActivity.FILE_PATTERN, sorted. The files are held in files, and their names are shown in a
 * ListView. The two lists share indexes. On a tap, play rebuilds the whole folder list as
 * KirtanActivity.PLAY_QUEUE and starts the player at the tapped position. The file name is split
 * into ragi name and date so the player's title matches the real file.
 */
package net.norlato.radiodroid2.offlinePlay.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.norlato.radiodroid2.OrissaApp.KirtanActivity;
import net.norlato.radiodroid2.OrissaApp.KirtanObject;
import net.norlato.radiodroid2.OrissaApp.downloaded.MainActivity;
import net.norlato.radiodroid2.R;

/**
 * Lists the downloaded audio files of Downloads/KirtanRecordings. A tap plays the files in the
 * offline player (downloaded.MainActivity) from the tapped one, so next/previous walk this list.
 */
public class SplashScreen extends AppCompatActivity {
    /**
     * Same order and length as the names shown, so a list position indexes straight into it.
     */
    ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_list);
        setTitle(R.string.offline_audios_title);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/KirtanRecordings");
        // Null when the folder does not exist or cannot be read, which leaves both lists empty and
        // shows the empty text.
        File[] found = folder.listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (found != null) {
            // File sorts by path, so the list and the queue are in the same name order.
            Arrays.sort(found);
            for (File file : found) {
                if (file.getName().matches(MainActivity.FILE_PATTERN)) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }

        ListView listView = findViewById(R.id.offlineList);
        TextView empty = findViewById(R.id.offlineEmpty);
        empty.setText(R.string.offline_audios_empty);
        // Shown instead of the list whenever names is empty.
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
    }

    /**
     * The player titles an entry getRagiName() + "_" + getDate() + ".mp3", so a name such as
     * "A_B.mp3" is split at its last "_" to give back the file's own name.
     */
    private void play(int position) {
        ArrayList<KirtanObject> queue = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i).getName();
            // For "Kirtan.mp3" there is no "_", so cut is -1, ragiName is "Kirtan" and date is "",
            // giving back "Kirtan" plus "_.mp3" only if the player adds them.
            String base = name.substring(0, name.lastIndexOf('.'));
            int cut = base.lastIndexOf('_');
            String ragiName = cut < 0 ? base : base.substring(0, cut);
            String date = cut < 0 ? "" : base.substring(cut + 1);
            // The audio link is the absolute path, so the player opens the local file; the image
            // is empty because downloaded files have none.
            queue.add(new KirtanObject(null, ragiName, "", date, files.get(i).getAbsolutePath(), name, null));
        }
        KirtanActivity.PLAY_QUEUE = queue;

        Intent intent = new Intent(this, MainActivity.class);
        // Valid for the queue too, since the queue was built from files in the same order.
        intent.putExtra("currentlyPlaying", position);
        intent.putExtra("NAME_FILE", files.get(position).getName());
        startActivity(intent);
    }
}
