/*
 * Shows the shared recording list sorted by name, under a header image and a toolbar titled from
 * the launching intent. Tapping a row opens a dialog with two choices: play or download. Play
 * loads every row into the player's playlist and starts at the tapped row. Download either opens
 * another screen when the file already exists, or checks storage permission and hands the URL and
 * file name to DownloadTest. The tapped row is kept in POSITION so the permission callback can
 * resume the same download.
 */
package net.norlato.radiodroid2.shabads;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.norlato.radiodroid2.OrissaApp.AppConstants;
import net.norlato.radiodroid2.OrissaApp.RagiShabad;
import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.RadioDroidApp;
import net.norlato.radiodroid2.livekirtan.Samples;
import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;
import net.norlato.radiodroid2.livekirtan.manager.PlaylistManager;
import net.norlato.radiodroid2.offlinePlay.Activity.SplashScreen;
import net.norlato.radiodroid2.trydownloading.DownloadTest;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The activity that shows the list, its dialog and the permission flow; onCreate must run first
 * because every handler reads newsList and editor.
 */
public class ListShabads extends AppCompatActivity {

    private static final String TAG = "ListShabads" ;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * After onCreate this is the same object as AppConstants.superList, so sorting here reorders
     * that shared list, and every row index used below points into it.
     */
    ArrayList<RagiShabad> newsList;
    private static final int REQUEST_CODE = 1;
    RecyclerAdapter adapter;
    private RequestManager glide;
    Intent intent;
    /**
     * Set to true when the tapped row's file is found and never set back to false.
     */
    boolean downloade = false;
    /**
     * Row waiting on the storage permission result, because onRequestPermissionsResult only
     * receives the request code.
     */
    int POSITION;
    String ragiImage ;
    /**
     * Static and built in onCreate as the storage root plus "/KirtanRecordings"; in this class it
     * is read only in the download button's log line.
     */
    public static String ENVIRONMENT_PATH;
    ImageView ragiImageIma;
    private PlaylistManager playlistManager;
    /**
     * Preferences and their editor; downloadNow writes through the editor, so both must exist
     * before any download starts.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen hands over to ListShabadsNewD and closes itself.
        startActivity(new Intent(ListShabads.this, ListShabadsNewD.class));
        // finish() only asks for the activity to close, so the rest of onCreate still runs and
        // builds this screen.
        finish();
        setContentView(R.layout.list_shabads);
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPreferences.edit();
            String ENVIRONMENT_DIRECTORY = "/KirtanRecordings";
            String storageRoot = Environment.getExternalStorageDirectory().toString();
            // For example, a storage root of "/sdcard" gives "/sdcard/KirtanRecordings".
            ENVIRONMENT_PATH = new File(storageRoot + ENVIRONMENT_DIRECTORY ).getAbsolutePath();
            intent = getIntent();
            ragiImage = intent.getStringExtra("ragiImage");
            ragiImageIma = findViewById(R.id.ragiImagee);
            mRecyclerView = findViewById(R.id.recyclerView);
            mLinearLayoutManager = new LinearLayoutManager(this);
            newsList = new ArrayList<>();
            // The empty list created above is replaced at once; the field now refers to the shared
            // list rather than a copy.
            newsList = AppConstants.superList;
            // Sorting before the adapter is attached keeps row numbers and click positions in the
            // sorted order.
            sortList();
            adapter = new RecyclerAdapter();
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            // Alpha starts at 0 and alphaBy(1) animates it up to 1, so the list fades in.
            mRecyclerView.setAlpha(0);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.animate().alphaBy(1);
            Log.e(TAG, "onCreate: ragi image url: "+ragiImage );
            // If the ragiImage URL fails to load, the launcher icon is shown in its place.
            Glide.with(this).load(ragiImage)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .centerCrop()
                    .into(ragiImageIma);


            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));
            toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this,R.color.black), PorterDuff.Mode.SRC_ATOP);
            // Title comes from the "ragiName" extra and is set before the toolbar becomes the
            // action bar.
            setTitle(intent.getStringExtra("ragiName"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, "error due to  : "+e.toString(), Toast.LENGTH_LONG).show();
        };
    }

    private void sortList() {

        try {
            // Ignoring case puts "aarti" before "Bani"; a failing comparison is caught below and
            // shown as a toast.
            Collections.sort(newsList, new Comparator<RagiShabad>() {
                @Override
                public int compare(RagiShabad a, RagiShabad b) {
                    return a.audioName.compareToIgnoreCase(b.audioName);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "sortList error due to  : "+e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds one row per newsList entry; its own onClick is empty, and taps are handled by each
     * view holder.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        private LayoutInflater inflater;

        public RecyclerAdapter() {
            inflater = LayoutInflater.from(ListShabads.this);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            View v = inflater.inflate(R.layout.item_shabad, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            RagiShabad shabad = newsList.get(position);
            holder.title.setText(shabad.getAudioName());
            // Numbering is 1-based, so position 0 shows "1)".
            holder.index.setText((position+1)+")");
        }

        @Override
        public int getItemCount() {
            // Reads the size live from the shared list at each call.
            return newsList.size();
        }

        @Override
        public void onClick(View v) {
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView title ;
            TextView index;
            LinearLayout mainLayout;
            public MyViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.name);
                index = itemView.findViewById(R.id.index);
                mainLayout = itemView.findViewById(R.id.layout);
                // The tap listener sits on the row's inner layout, so only taps on that view open
                // the dialog.
                mainLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                playOrDownload(getAdapterPosition());
            }
        }

    }

    /**
     * Builds and shows the play-or-download dialog for one row; both buttons close the dialog
     * first and then act on that row.
     */
    private void playOrDownload(final int position) {


        View dialogView = getLayoutInflater().inflate(R.layout.whattodo, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(ListShabads.this)
                .setView(dialogView)
                .create();
        Button playB, downloadB;
        playB = dialogView.findViewById(R.id.play);
        downloadB = dialogView.findViewById(R.id.downloadplay);
        Log.e(TAG, "playOrDownload: path : "+Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/KirtanRecordings/"+
                newsList.get(position).audioName + "_"+ newsList.get(position).getRagiName() + ".mp3");
        // The expected file is Downloads/KirtanRecordings/audioName_ragiName.mp3; for example
        // "Asa" by "X" gives ".../KirtanRecordings/Asa_X.mp3".
        if(new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/KirtanRecordings/"+
                newsList.get(position).audioName + "_"+ newsList.get(position).getRagiName() + ".mp3").exists()) {
            // Only the label changes; the download button's handler checks the file again itself.
            downloadB.setText("Its Downloaded. Open Downloads Folder");
            downloade = true;
        }

        playB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Every row becomes a sample, not only the tapped one, so the player can move
                // through the whole list; all rows get the same fixed artwork URL.
                List<Samples.Sample> sampleList = new LinkedList<>();
                for (int i = 0; i < newsList.size(); i++) {
                    sampleList.add(new Samples.Sample(newsList.get(i).audioName, newsList.get(i).audioLink, "http://www.singhsahib.com/sikh-gallery/sikh-guru-sahib/guru-ram-das-ji_singhsahib_sikh-gallery-a.jpg"));
                }
                playlistManager = RadioDroidApp.getPlaylistManager();
                // The playlist manager is reset before the new samples are supplied, so the old
                // playlist does not carry over.
                playlistManager.reset();
                Samples.provideMeAudioSamples(sampleList);
                Intent playIntent = new Intent(ListShabads.this, AudioPlayerActivity.class);
                // EXTRA_INDEX matches the tapped row because the samples were added in list order.
                playIntent.putExtra("EXTRA_INDEX", position);
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ListShabads.this.startActivity(playIntent);


                // we need to provide playlist manager a list of kirtan samples.

            }
        });
        downloadB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                Log.e(TAG, "onClick: path is : "+new File(ENVIRONMENT_PATH+"/"+newsList.get(position).audioName + "_"+ newsList.get(position).getRagiName() + ".mp3").exists());

                // Checked again at tap time; an existing file opens SplashScreen instead of
                // downloading again.
                if(new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/KirtanRecordings/"+
                        newsList.get(position).audioName + "_"+ newsList.get(position).getRagiName() + ".mp3").exists()){

                    Intent intent =new Intent(getApplicationContext() , SplashScreen.class);
                    startActivity(intent);

                }else {
                    // Saved before any permission request so that the callback downloads the same
                    // row.
                    POSITION = position;
                    if(ContextCompat.checkSelfPermission(ListShabads.this,WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        // Returns true after an earlier plain denial, so an explanation dialog is
                        // shown before asking again.
                        if(ActivityCompat.shouldShowRequestPermissionRationale(ListShabads.this, WRITE_EXTERNAL_STORAGE)){
                            new android.app.AlertDialog.Builder(ListShabads.this).setMessage("You need to grant storage permission because we need to create file on storage.")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(ListShabads.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                                        }
                                    })
                                    .show();
                        }else{
                            ActivityCompat.requestPermissions(ListShabads.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                        }
                    }else{
                        // Permission is already held, so the download starts at once.
                        downloadNow(position);
                    }
                }

            }
        });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult: called");
        // Only results for this screen's storage request are handled here.
        if (requestCode == REQUEST_CODE) {

            // An empty grantResults array, as happens when the request is interrupted, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadNow(POSITION);


            } else {

                // No rationale after a denial means the user chose not to be asked again, so only
                // the settings page can grant it now.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                    new android.app.AlertDialog.Builder(this).setMessage("You have permanentely denied the permission so we cannot create files on sd card.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goToSettings();
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(ListShabads.this, "Permission is not granted.", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    public void goToSettings(){

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI opens the settings page for this app's own package.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);

    }

    public void downloadNow(int position){
        // The audio link is saved as a true flag and committed at once, before DownloadTest
        // starts, whatever that download's result.
        editor.putBoolean(newsList.get(position).audioLink , true).commit();

        Intent intent = new Intent(this, DownloadTest.class);
        intent.putExtra("URL_TO_DOWNLOAD", newsList.get(position).audioLink);
        // Builds the same audioName_ragiName.mp3 name that the existence checks in the dialog look
        // for.
        intent.putExtra("NAME_FILE", newsList.get(position).audioName + "_"+ newsList.get(position).getRagiName() + ".mp3");
        intent.putExtra("ragi_image" , newsList.get(position).ragiImage );
        intent.putExtra("ragi_name" , newsList.get(position).getRagiName());
        startActivity(intent);

    }
}
