/*
 * Shows the shared shabad list from AppConstants.superList, sorted by name, in a RecyclerView
 * under a ragi image, and lets the user play or download its entries. Tapping a row opens the
 * dialog built in playOrDownload. Its buttons hand the whole list to the audio player, switch the
 * list into a checkbox mode for playing or downloading several items, or pass one item to
 * DownloadTest after a storage permission check. Checkbox mode is driven by the shared fields
 * action and showCheckBox, with ticked positions collected in tappedIndics for the toolbar menu
 * item to act on. Multi-download enqueues each file with DownloadManager and starts one polling
 * thread per file; each thread writes percentages into an indexDownloadList slot on the UI thread
 * for onBindViewHolder to render, and downloadsRunning counts live pollers so row taps are blocked
 * meanwhile.
 */
package net.norlato.radiodroid2.shabads;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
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

public class ListShabadsNewD extends AppCompatActivity {

    /**
     * Passed to requestPermissions in playOrDownload and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * The single adapter for the list; rows are refreshed through notifyDataSetChanged on mode
     * changes and notifyItemChanged from the download pollers.
     */
    RecyclerAdapter adapter;
    /**
     * Null until a dialog button or the play menu item picks a mode; while it is null,
     * onBindViewHolder hides every checkbox.
     */
    Status action;
    /**
     * Both are overwritten by each startDownload call; pollers read manager from this field when
     * they query their own download id.
     */
    DownloadManager manager;
    DownloadManager.Request request;
    /**
     * One slot per multi-download started, appended and not removed in this class. A poller writes
     * into its slot by index, while onBindViewHolder finds a row's slot by audioIndex. If position
     * 3 is downloaded twice, it gets two slots and the first match is shown.
     */
    ArrayList<IndexofAudioDownloadPercent> indexDownloadList;
    /**
     * downloadNow writes a true flag under the audio link as key through editor.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final String TAG = "ListShabads";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set in onCreateOptionsMenu; hideMenu and the show methods dereference it, so they rely on
     * the menu having been created.
     */
    private Menu menuItems;
    private RequestManager glide;
    boolean downloade = false;
    /**
     * True while rows show checkboxes for ticking; during that time a row tap only shows a toast.
     */
    boolean showCheckBox = false;
    /**
     * Pollers started by startDownload that have not ended yet; row taps wait while any runs. Only
     * touched on the UI thread.
     */
    int downloadsRunning = 0;
    /**
     * Shared by all pollers and incremented on the UI thread after every poll result, so
     * throttling counts the polls of all downloads together.
     */
    int counterDownloading = 0;
    String ragiImage;
    private PlaylistManager playlistManager;
    /**
     * Adapter positions of ticked rows. The checkbox listener adds on every tick, so duplicates
     * can occur; both menu actions turn it into a set before using it.
     */
    ArrayList<Integer> tappedIndics;
    ImageView ragiImageIma;
    Intent intent;
    /**
     * After onCreate this refers to the same list object as AppConstants.superList, so sortList
     * reorders that shared list in place.
     */
    ArrayList<RagiShabad> newsList;
    /**
     * Absolute path of Downloads/KirtanRecordings, set in onCreate and used by downloadNow for its
     * existence check.
     */
    public static String ENVIRONMENT_PATH ;

    /**
     * Row chosen for a single download, saved before the permission request because
     * onRequestPermissionsResult receives no position.
     */
    int POSITION;

    AppConstants appConstants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConstants = new AppConstants();
        setContentView(R.layout.list_shabads);
        tappedIndics = new ArrayList<>();
        indexDownloadList = new ArrayList<>();

        // Any exception during setup is caught and shown as a toast, so the activity stays open
        // with whatever was set up before the failure.
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPreferences.edit();
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File file = new File(path + "/KirtanRecordings");
            ENVIRONMENT_PATH=file.getAbsolutePath();

            intent = getIntent();
            ragiImage = intent.getStringExtra("ragiImage");
            ragiImageIma = findViewById(R.id.ragiImagee);

            mRecyclerView = findViewById(R.id.recyclerView);
            mLinearLayoutManager = new LinearLayoutManager(this);
            newsList = new ArrayList<>();
            // The empty list from the line above is replaced by the shared list itself.
            newsList = AppConstants.superList;

            // Sorting happens before the adapter is attached, so every stored position
            // (tappedIndics, audioIndex in slots, EXTRA_INDEX) refers to the sorted order.
            sortList();

            adapter = new RecyclerAdapter();

            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            // The list starts fully transparent and animates its alpha up by 1.0, fading it in to
            // full opacity.
            mRecyclerView.setAlpha(0.0F);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.animate().alphaBy(1.0F);

            // Loads the image URL passed as the "ragiImage" extra, showing the launcher icon while
            // it loads or if it fails.
            Glide.with(this).load(ragiImage)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .centerCrop()
                    .into(ragiImageIma);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));
            // Tints the toolbar overflow icon black so it shows against the toolbar colour.
            toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
            setTitle(intent.getStringExtra("ragiName"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "error due to  : "+e.toString(), Toast.LENGTH_LONG).show();
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menuItems = menu;
        // Both action items start hidden and appear only after a dialog button or menu flow picks
        // a mode.
        getMenuInflater().inflate(R.menu.menu_download, menu);
        hideMenu();
        return true;
    }

    /**
     * Hides the download and play items; called when the menu is created and after a
     * multi-download has been started.
     */
    private void hideMenu() {
            menuItems.findItem(R.id.download).setVisible(false);
            menuItems.findItem(R.id.play).setVisible(false);
    }

    /**
     * Shows only the play item and sets the play mode; the download item keeps whatever visibility
     * it had.
     */
    private void showPlayOptionmenu() {
        menuItems.findItem(R.id.play).setVisible(true);
        action = Status.toPlay;
    }

    private void showDownloadOptionmenu() {
        menuItems.findItem(R.id.download).setVisible(true);
        action = Status.toDownload;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar up arrow closes this screen.
                finish();
                break;
            case R.id.download:
                //remove any duplicates.
                HashSet<Integer> hs = new HashSet<Integer>();
                hs.addAll(tappedIndics);
                tappedIndics.clear();
                tappedIndics.addAll(hs);

                showCheckBox = false;
                adapter.notifyDataSetChanged();

                //track the download percentage of every ticked item.
                for (int i = 0; i < tappedIndics.size(); i++) {
                    // The slot added here is the last one in indexDownloadList, and startDownload receives
                    // its index to publish progress into it.
                    indexDownloadList.add(new IndexofAudioDownloadPercent(tappedIndics.get(i), 0));
                    // The name is audioName_ragiName. startDownload adds ".mp3", giving the same path the
                    // dialog and onBindViewHolder test for existence.
                    startDownload(newsList.get(tappedIndics.get(i)).audioLink,
                            newsList.get(tappedIndics.get(i)).audioName+"_"+newsList.get(tappedIndics.get(i)).getRagiName(), indexDownloadList.size() - 1, tappedIndics.get(i));
                    Log.e(TAG, "onOptionsItemSelected: indices: " + String.valueOf(tappedIndics.get(i)));
                }
                //clear the ticked list once the downloads are started.
                tappedIndics.clear();

                // The second message goes through appConstants.showToast, the same helper the row
                // taps use.
                Toast.makeText(this, "Started Downloading.", Toast.LENGTH_SHORT).show();
                appConstants.showToast(this, "Wait for the downloading to finish.");
                hideMenu();

                break;

            case R.id.play:

                //remove any duplicates.
                HashSet<Integer> playSet = new HashSet<Integer>();
                playSet.addAll(tappedIndics);
                tappedIndics.clear();
                tappedIndics.addAll(playSet);

                showCheckBox = false;
                // Rows rebind in play mode with showCheckBox false, so their checkboxes are
                // hidden.
                action = Status.toPlay;
                adapter.notifyDataSetChanged();


                // Builds a playlist of the ticked items only, in the order the deduplicated list
                // yields them, each with the same fixed image URL.
                List<Samples.Sample> tempSam = new LinkedList<>();

                for (int i = 0; i < tappedIndics.size(); i++) {

                    tempSam.add(new Samples.Sample(newsList.get(tappedIndics.get(i)).audioName, newsList.get(tappedIndics.get(i)).audioLink, "http://www.singhsahib.com/sikh-gallery/sikh-guru-sahib/guru-ram-das-ji_singhsahib_sikh-gallery-a.jpg"));

                }
                // With nothing ticked, no player is started and only a toast is shown.
                if(tappedIndics.size()>0){
                    playlistManager = RadioDroidApp.getPlaylistManager();
                    // The playlist manager is reset before the new samples are supplied, and
                    // EXTRA_INDEX 0 starts playback at the first ticked item.
                    playlistManager.reset();
                    Samples.provideMeAudioSamples(tempSam);
                    Intent intent = new Intent(this, AudioPlayerActivity.class);
                    intent.putExtra("EXTRA_INDEX", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    //clear the ticked list once playback is started.
                    tappedIndics.clear();
                }else{
                    Toast.makeText(this, "Empty Playing list.", Toast.LENGTH_SHORT).show();
                }
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }


    //sort by audio name.
    private void sortList() {

        try{
            Collections.sort(newsList, new Comparator<RagiShabad>() {
                @Override
                public int compare(RagiShabad lhs, RagiShabad rhs) {
                    // Case-insensitive order: "b", "A", "a" becomes "A", "a", "b".
                    // Collections.sort is stable, so names equal apart from case keep their
                    // relative order. A null audioName throws, which the catch below reports as a
                    // toast.
                    return lhs.audioName.compareToIgnoreCase(rhs.audioName);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "sortList error due to  : "+e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    private void playOrDownload(int position) {
        try{

            // The dialog layout is inflated with no parent because AlertDialog hosts it through
            // setView.
            View dialogView = getLayoutInflater().inflate(R.layout.whattodo, null);

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setView(dialogView).create();

            Button playButton = dialogView.findViewById(R.id.play);
            Button downloadMultipleButton = dialogView.findViewById(R.id.downloadMultiple);
            Button downloadAndPlayButton = dialogView.findViewById(R.id.downloadplay);
            Button tickAndPlayButton = dialogView.findViewById(R.id.tickPlay);

            Log.e(TAG, "playOrDownload: path : "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/KirtanRecordings/"+newsList.get(position).audioName+"_"+newsList.get(position).getRagiName()+".mp3");

            // This is the same path startDownload writes to, so a finished download is detected here.
            if(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/KirtanRecordings/"+newsList.get(position).audioName+"_"+newsList.get(position).getRagiName()+".mp3").exists()){

                downloade = true;

                downloadAndPlayButton.setText("Its Downloaded. Open Downloads Folder");
            }

            // Plays the whole sorted list. The playlist is built in newsList order, so passing
            // position as EXTRA_INDEX starts the player at the tapped row.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to player
                    alertDialog.dismiss();
                    List<Samples.Sample> tempSam = new LinkedList<>();
                    for(int i = 0; i< newsList.size(); i++){
                        tempSam.add(new Samples.Sample(newsList.get(i).audioName,newsList.get(i).audioLink,"http://www.singhsahib.com/sikh-gallery/sikh-guru-sahib/guru-ram-das-ji_singhsahib_sikh-gallery-a.jpg"));
                    }
                    playlistManager = RadioDroidApp.getPlaylistManager();
                    playlistManager.reset();
                    Samples.provideMeAudioSamples(tempSam);
                    Intent intent = new Intent(ListShabadsNewD.this, AudioPlayerActivity.class);
                    intent.putExtra("EXTRA_INDEX", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });

            // Enters play checkbox mode; the user ticks rows and then presses the play menu item.
            tickAndPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckBox = true;
                    showPlayOptionmenu();
                    alertDialog.dismiss();
                    adapter.notifyDataSetChanged();

                }
            });
            //here i would show the multiple download option.
            downloadMultipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckBox = true;
                    showDownloadOptionmenu();
                    alertDialog.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });

            // A single download: if the file already exists, SplashScreen is opened instead;
            // otherwise write permission is checked first.
            downloadAndPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Log.e(TAG, "onClick: path is : "+new File(ENVIRONMENT_PATH+"/"+newsList.get(position).audioName+"_"+newsList.get(position).getRagiName()+".mp3").exists());
                    if(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/KirtanRecordings/"+newsList.get(position).audioName+"_"+newsList.get(position).getRagiName()+".mp3").exists()){
                        //file is downloaded.Let's do this.
                        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
                        startActivity(intent);
                    }else{
                        //File is not there. let's do this.
                        POSITION = position;
                        // If permission is already held, the download starts at once; otherwise
                        // the result arrives later in onRequestPermissionsResult, which uses
                        // POSITION.
                        if (ContextCompat.checkSelfPermission(ListShabadsNewD.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // When the system advises showing a rationale, a non-cancelable
                            // explanation dialog comes first, and its Ok button makes the request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(ListShabadsNewD.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                new android.app.AlertDialog.Builder(ListShabadsNewD.this).setMessage("You need to grant storage permission because we need to create file on storage.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(ListShabadsNewD.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);
                                    }
                                }).show();
                            } else {
                                ActivityCompat.requestPermissions(ListShabadsNewD.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);

                            }


                        }else {
                            downloadNow(position);
                        }

                    }
                }
            });

            // Any exception while building the dialog is caught below and reported as a short
            // toast.
            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: "+ e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult: called");
        // Only REQUEST_CODE is handled; results for other request codes are ignored here.
        switch (requestCode) {
            case REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The first result corresponds to the single WRITE_EXTERNAL_STORAGE permission
                    // that was requested.
                    downloadNow(POSITION);

                } else {

                    // After a denial, no rationale being advised is treated as a permanent denial,
                    // which leads to the app settings screen; otherwise a toast is shown.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(ListShabadsNewD.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        //permanently denied, so send the user to the app settings.
                        new android.app.AlertDialog.Builder(ListShabadsNewD.this).setMessage("You have permanentely denied the permission so we cannot create files on sd card.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToSettings();
                            }
                        }).show();

                    } else {
                        Toast.makeText(this, "Permission is not granted.", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }


        }
    }

    public void goToSettings() {
        // Opens the system details screen for this app, addressed by a "package:" URI built from
        // the package name.
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(myAppSettings);
    }

    public void downloadNow(int position) {
        // The name matches the one startDownload produces: audioName_ragiName.mp3 under
        // ENVIRONMENT_PATH.
        File file1 = new File(ENVIRONMENT_PATH+"/"+newsList.get(position).audioName+"_"+newsList.get(position).getRagiName()+".mp3");
        Log.e(TAG, "onBindViewHolder: file path: " + file1.toString());
                    if (file1.exists()) {
                        Toast.makeText(ListShabadsNewD.this, "File already downloaded.", Toast.LENGTH_SHORT).show();
                    } else {
                        // commit writes the flag synchronously before DownloadTest is started with
                        // the URL, the file name including ".mp3", the ragi image and the ragi
                        // name.
                        editor.putBoolean(newsList.get(position).audioLink, true).commit();
                        Intent downloadIntent = new Intent(ListShabadsNewD.this, DownloadTest.class);
                        downloadIntent.putExtra("URL_TO_DOWNLOAD", newsList.get(position).audioLink);
                        downloadIntent.putExtra("NAME_FILE", newsList.get(position).audioName + "_" + newsList.get(position).getRagiName() + ".mp3");
                        downloadIntent.putExtra("ragi_image", newsList.get(position).ragiImage);
                        downloadIntent.putExtra("ragi_name", newsList.get(position).getRagiName());
                        startActivity(downloadIntent);
                    }
    }

    //call this to start downloading and update the unique specific indics in multilist.
    public void startDownload(String url, String namefile, int slotIndex, int position) {

        try {
            // Counted before anything that can throw, so the catch block's decrement balances it
            // when no poller is started.
            downloadsRunning++;
            Log.e(TAG, "startD: downloading this item: " + namefile + "\t" + url);

            final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KirtanRecordings/";
            File dir = new File(SAVE_FOLDER);
            if (dir.exists() == false) {
                dir.mkdirs();
            }
            Log.e(TAG, "startD: downloaded path will be : " + Environment.DIRECTORY_DOWNLOADS + "/KirtanRecordings/" + namefile + ((namefile.endsWith(".mp3")) ? "" : ".mp3"));
            // The file goes to Downloads/KirtanRecordings/ and gets ".mp3" only when it is
            // missing, e.g. "Hymn_Singh" becomes "Hymn_Singh.mp3". The system notification stays
            // visible, and metered and roaming networks are allowed.
            request = new DownloadManager.Request(Uri.parse(url + ""))
                    .setTitle(namefile)
                    .setDescription("Downloading")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/KirtanRecordings/" + namefile + ((namefile.endsWith(".mp3")) ? "" : ".mp3"))
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);
            manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            String filename = "/KirtanRecordings/" + namefile;
            Log.e(TAG, "startD: tempFIlepath: " + filename);
            // Each poller keeps the id of its own download.
            final long downloadID = manager.enqueue(request);

            //keep checking the status and update the UI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Ends with this download only; row taps in MyViewHolder.onClick stay blocked
                    // while any poller runs (see downloadsRunning).
                    boolean polling = true;
                    try {
                        while (polling) {

                            // A fresh query, filtered to this poller's download id, is issued on
                            // every pass.
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(downloadID);

                            Cursor cursor = manager.query(q);
                            try {
                                // If the cursor has no row, reading it throws, and the catch below
                                // ends this poller; the finally block still releases its count.
                                cursor.moveToFirst();
                                int bytes_downloaded = cursor.getInt(cursor
                                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                // Success or failure ends this poller, but this iteration still
                                // publishes progress, so the final 100 reaches the UI.
                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                    polling = false;
                                }

                                // The 100L makes the product long, so large byte counts do not
                                // overflow int, e.g. 3,000,000 * 100 / 6,000,000 = 50. While the
                                // total is not yet known (0 or -1), progress stays 0.
                                final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;

                                //refresh only every third update, and always on completion.
                                runOnUiThread(() -> {
                                    // With the shared counter, a poll at count 0 publishes, polls
                                    // at 1 and 2 are skipped, and a poll at 3 publishes again; a
                                    // value of 100 always publishes.
                                    if(counterDownloading%3==0 || dl_progress==100){
                                        indexDownloadList.get(slotIndex).downloadPercent= dl_progress;
                                        // Only this download's row is rebound, and the slot's
                                        // audioIndex equals position, so onBindViewHolder finds
                                        // the new value.
                                        adapter.notifyItemChanged(position);
                                    }counterDownloading++;
                                });
                            } finally {
                                // The cursor is closed on every pass, including one that throws.
                                cursor.close();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "run: error due to : "+e.toString() );
                    } finally {
                        // However this poller ends, its download no longer blocks row taps.
                        runOnUiThread(() -> downloadsRunning--);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error due to in Download.startD Page: " + e.toString(), Toast.LENGTH_SHORT).show();
            // No poller was started for this download, so it must not keep row taps blocked.
            downloadsRunning--;
        }
    }

    /**
     * Pairs a list position with its download percent; pollers assign whole numbers only, but the
     * value is stored as a double.
     */
    class IndexofAudioDownloadPercent {
        int audioIndex;
        double downloadPercent;

        public IndexofAudioDownloadPercent(int audioIndex, double downloadPercent) {
            this.audioIndex = audioIndex;
            this.downloadPercent = downloadPercent;
        }

        @Override
        public String toString() {
            return "IndexofAudioDownloadPercent{" +
                    ", audioIndex=" + audioIndex +
                    ", downloadPercent=" + downloadPercent +
                    '}';
        }
    }

    /**
     * Renders newsList rows according to action and showCheckBox. Its own onClick is empty; row
     * taps are handled by MyViewHolder.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        private LayoutInflater inflater;

        public RecyclerAdapter() {
            inflater = LayoutInflater.from(ListShabadsNewD.this);
        }

        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            // Inflated with the parent for layout parameters but not attached, because
            // RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.item_shabad, viewGroup, false);
            return new RecyclerAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);
            RagiShabad current = newsList.get(position);
            holder.title.setText(current.getAudioName());
            holder.title.setTextColor(Color.BLACK);
            holder.index.setText((position + 1) + ") ");

            if (action == Status.toDownload) {
                if (showCheckBox) {
                    holder.checkBoxUI.setVisibility(View.VISIBLE);

                    // In download checkbox mode, a row whose file already exists gets no checkbox,
                    // so it cannot be ticked again.
                    File file1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/KirtanRecordings/"+newsList.get(position).audioName+"_"+newsList.get(position).getRagiName()+".mp3");
                    Log.e(TAG, "onBindViewHolder: file path: " + file1.toString());
                    //if the file is downloaded, cant download it again.
                    if (file1.exists()) {
                        holder.checkBoxUI.setVisibility(View.GONE);
                    } else {
                        holder.checkBoxUI.setVisibility(View.VISIBLE);
                    }
                } else {
                    //checkbox should not be displayed.
                    holder.checkBoxUI.setVisibility(View.GONE);
                }


                //check the item in the tapped indicies if already present.
                if (tappedIndics.contains(position))
                    holder.checkBoxUI.setChecked(true);
                else
                    holder.checkBoxUI.setChecked(false);

                //check(match) if the position is present in the extra indices list.
                //this list has indices as extra item and the audio is it's Downloading percentage.
                for (int i = 0; i < indexDownloadList.size(); i++) {

                    Log.e(TAG, "onBindViewHolder: refreshing: " + indexDownloadList.get(i).toString() + " i is: " + i);

                    if (position == indexDownloadList.get(i).audioIndex) {
                        //position matched in the list indexDownloadList
                        holder.checkBoxUI.setVisibility(View.GONE);
                        // Shows the raw double, e.g. "Hymn (50.0% ⇩)" in blue, and hides the
                        // checkbox while the row has a slot.
                        holder.title.setText(newsList.get(position).audioName + " (" + indexDownloadList.get(i).downloadPercent + "% ⇩)");
                        holder.title.setTextColor(Color.BLUE);
                        // At 100 the text is replaced with green bold markup and a tick.
                        if(((int)indexDownloadList.get(i).downloadPercent)==100){
                            holder.title.setText(Html.fromHtml("<b><font color=green>" + newsList.get(position).audioName + " (✅)</font><br>(<font color=black>Go to Downloaded Audios)"));
                        }
                        // A row has one slot, so later entries must not reset its colour.
                        break;
                    } else {
                        //position did't match in the list indexDownloadList
                        holder.title.setTextColor(Color.BLACK);
                    }


                }
            } else if (action == Status.toPlay) {
                if (showCheckBox)
                    holder.checkBoxUI.setVisibility(View.VISIBLE);
                else
                    holder.checkBoxUI.setVisibility(View.GONE);
                holder.checkBoxUI.setChecked(tappedIndics.contains(position));
            } else {
                holder.checkBoxUI.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // Returns the list size; an empty list gives 0 rows.
            int count = newsList.size();
            return (count > 0 ? newsList.size() : 0);

        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Holds one row's views and wires both the row tap and the checkbox tick.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView title;
            TextView index;
            ConstraintLayout mainLayout;

            CheckBox checkBoxUI;

            public MyViewHolder(View itemView) {
                super(itemView);
                checkBoxUI = itemView.findViewById(R.id.checkBox);
                title = itemView.findViewById(R.id.name);
                index = itemView.findViewById(R.id.index);
                mainLayout = itemView.findViewById(R.id.layout);
                // The tap target is the row's layout, not the whole item view.
                mainLayout.setOnClickListener(this);
                checkBoxUI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            // Records the row's current adapter position; ticking the same row
                            // twice adds it twice.
                            tappedIndics.add(getAdapterPosition());
                        } else {
                            // Arrays.asList boxes the position, so removeAll drops every copy of
                            // that value; remove(int) would instead remove by index.
                            tappedIndics.removeAll(Arrays.asList(getAdapterPosition()));
                        }
                    }
                });
            }

            /**
             * Row taps open the dialog only when no download poller is running and the list is not
             * in checkbox mode.
             */
            @Override
            public void onClick(View v) {

                // While any download runs, taps only show a message.
                if (downloadsRunning == 0) {
                    if (showCheckBox) {
                        appConstants.showToast(ListShabadsNewD.this, "Please tick checkboxes.");
                    } else {

                        playOrDownload(getAdapterPosition());
                    }
                } else {
                    appConstants.showToast(ListShabadsNewD.this, "Wait for the downloading to finish.");
                }
            }
        }
    }

    /**
     * The two list modes; a null action means neither mode is active.
     */
    enum Status {
        toDownload,
        toPlay
    }

}
