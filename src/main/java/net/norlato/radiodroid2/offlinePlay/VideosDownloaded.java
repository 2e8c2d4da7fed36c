/*
 * Scans KirtanRecordings under the external storage root, the folder DownloadTest writes videos
 * to, once in onCreate. It lists the sorted .mp4 files by name without the extension. Tapping a
 * row opens that file in VideoView_ through a file URI. files and names are filled together, so
 * they share positions.
 */
package net.norlato.radiodroid2.offlinePlay;

import android.content.Intent;
import android.net.Uri;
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

import net.norlato.radiodroid2.OrissaApp.VideoView_;
import net.norlato.radiodroid2.R;

/**
 * Lists the downloaded .mp4 files of KirtanRecordings under the external storage root. A tap
 * plays the file in VideoView_.
 */
public class VideosDownloaded extends AppCompatActivity {
    /**
     * Parallel to names; index i in one matches index i in the other.
     */
    ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_list);
        setTitle(R.string.offline_videos_title);

        File folder = new File(Environment.getExternalStorageDirectory() + "/KirtanRecordings");
        // Null if the folder is missing or unreadable; the empty text then shows.
        File[] found = folder.listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                // The test is case-sensitive, so a file ending in ".MP4" is not listed.
                if (file.getName().endsWith(".mp4")) {
                    files.add(file);
                    // Cuts the four characters of ".mp4", so "Asa.mp4" is shown as "Asa".
                    names.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }

        ListView listView = findViewById(R.id.offlineList);
        TextView empty = findViewById(R.id.offlineEmpty);
        empty.setText(R.string.offline_videos_empty);
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideosDownloaded.this, VideoView_.class);
                intent.putExtra("url", Uri.fromFile(files.get(position)).toString());
                intent.putExtra("videoName", names.get(position));
                startActivity(intent);
            }
        });
    }
}
