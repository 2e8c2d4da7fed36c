/*
 * Shows the kirtan recordings stored locally for the date passed in the "date" extra, as a
 * one-column list. The rows come from AppDatabase, are reversed, and are then sorted by the time
 * encoded in each uid. Each row has two buttons. Download either opens SplashScreen when the file
 * already exists or goes through the storage-permission flow and hands the item to DownloadTest.
 * Play loads the whole list into the playlist and opens AudioPlayerActivity at the tapped row.
 * Whenever the LAST_KEY preference is missing, the user is sent to YearShowActivity instead.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.joooonho.SelectableRoundedImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.RadioDroidApp;
import net.norlato.radiodroid2.livekirtan.Samples;
import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;
import net.norlato.radiodroid2.livekirtan.manager.PlaylistManager;
import net.norlato.radiodroid2.offlinePlay.Activity.SplashScreen;
import net.norlato.radiodroid2.trydownloading.DownloadTest;

public class KirtanActivity extends AppCompatActivity {
    private static final String TAG = "KirtanActivity";
    /**
     * Row index saved by the download click so onRequestPermissionsResult can start that download
     * once permission arrives.
     */
    int POSITION;
    /**
     * Static and reset in every onCreate; the adapter reads it to show the download location and
     * the click handler reads it to look for an existing file.
     */
    public static String ENVIRONMENT_PATH;
    public static ArrayList<KirtanObject> PLAY_QUEUE;
    private GridLayoutManager mGridLayoutManager;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;
    ProgressDialog progressDialog;
    private RequestManager glide;
    RecyclerView recyclerView;
    private PlaylistManager playlistManager;
    RecyclerAdapter adapter;
    private static final int REQUEST_CODE = 1;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Receives kirtanList in reverse order and then replaces it, so both fields refer to the same
     * list afterwards.
     */
    ArrayList<KirtanObject> downloadFirst;
    ArrayList<KirtanObject> kirtanList;

    AppDatabase localDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_month);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        // Opens "ApplicationNew1.db" at DB_VERSION; this file is separate from the "DB2" file used
        // by AppDatabase's one-argument constructor.
        localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);

        // finish() does not end onCreate, so the rest of the setup below still runs while the
        // activity closes.
        if(sharedPreferences.getString(AppConstants.LAST_KEY,null)==null){
            Intent intent = new Intent(this, YearShowActivity.class);
            startActivity(intent);
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);


        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //set title as date...

        setTitle(getIntent().getStringExtra("date"));


        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/KirtanRecordings");
        // Recordings are looked up in the public Downloads folder under KirtanRecordings.
        ENVIRONMENT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/KirtanRecordings/";


        recyclerView = findViewById(R.id.recyclerView);
        // The "date" extra filters rows by substring; without the extra, every recording is
        // listed.
        kirtanList = localDb.getKirtanRecordings(getIntent().getStringExtra("date"));
        glide = Glide.with(getApplicationContext());

        /*In this arraylist, , it is reversed and then stored, so that new item goes down*/
        downloadFirst = new ArrayList<>();
        ArrayList<KirtanObject> temp = new ArrayList<>();
        // Collections.sort is stable, so after sortData this reversal only decides ties: of two
        // rows with the same time, the later-stored one comes first.
        for (int i=kirtanList.size()-1;i>=0;i--){
            downloadFirst.add(kirtanList.get(i));
        }

        kirtanList=downloadFirst;


        // A span count of 1 makes the grid a single-column list.
        mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mGridLayoutManager);
        adapter = new RecyclerAdapter();
        // A uid that cannot be split or parsed throws out of the comparator; catching it here
        // still lets the adapter be attached below.
        try {
            sortData();

        }catch (Exception e){
            e.printStackTrace();
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sorts kirtanList in place in ascending order of the date and time taken from each uid. Every
     * uid must contain at least one ':' and parse under the pattern below; otherwise the
     * comparator throws and the exception reaches onCreate's catch.
     */
    public void sortData(){
        Collections.sort(kirtanList, new Comparator<KirtanObject>() {

            public int compare(KirtanObject d1, KirtanObject d2) {
                String[] d1s = d1.getUid().split(":");
                String[] d2s = d2.getUid().split(":");
                // Keeps everything before the first ':' plus the minutes up to any '-'. For
                // example, "05-03-2022__07:30" splits into "05-03-2022__07" and "30" and rebuilds
                // to "05-03-2022__07:30".
                String splitted1 =d1s[0]+":"+d1s[1].split("-")[0];
                String splitted2=d2s[0]+":"+d2s[1].split("-")[0];

                // The double underscore in the pattern must match the separator the uid uses
                // between its date and its time.
                String pattern = "dd-MM-yyyy__hh:mm";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                Date d1f,d2f;
                Log.e(TAG, "compare: d1f and d2f is : "+splitted1+"\t"+splitted2);

                try {
                    d1f = simpleDateFormat.parse(splitted1);
                    d2f = simpleDateFormat.parse(splitted2);


                } catch (ParseException e) {
                    // A parse failure becomes an unchecked exception because compare cannot throw
                    // ParseException.
                    throw new IllegalArgumentException(e);
                    //means date wasn't parsed
                }
                return d1f.compareTo(d2f);
                //at last if date is equal, it returns zero.
            }
        });

    }


    /**
     * Sends the row's link, image and name to DownloadTest together with a file name built by
     * returnMeDate. The click handler builds the same name to check for an existing file, so both
     * places must build it the same way.
     */
    public void downloadNow(int position) {
        Intent myIntent = new Intent(this, DownloadTest.class);
        myIntent.putExtra("URL_TO_DOWNLOAD", kirtanList.get(position).getAudioLink());
        // Takes the text after "__" as the time, "07:30" for "05-03-2022__07:30"; a uid without
        // "__" throws here.
        String timePart = kirtanList.get(position).getUid().split("__")[1];
        myIntent.putExtra("NAME_FILE", returnMeDate(kirtanList.get(position).getUid(), kirtanList.get(position).getRagiName(), timePart) + ".mp3");
        myIntent.putExtra("ragi_image", kirtanList.get(position).getRagiImage());
        myIntent.putExtra("ragi_name", kirtanList.get(position).getRagiName());

        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    /**
     * Only REQUEST_CODE is handled. On a grant, it downloads the row stored in POSITION.
     */
    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        super.onRequestPermissionsResult(aRequestCode, aPermissions, aGrantResults);
        Log.e(TAG, "onRequestPermissionsResult: called");
        switch(aRequestCode){
            case REQUEST_CODE:
                // POSITION is assigned after startDownlaod returns in the click handler; the
                // permission result arrives later, so by then it already holds the tapped row.
                if(aGrantResults.length > 0 && aGrantResults[0] == PackageManager.PERMISSION_GRANTED){
                    downloadNow(POSITION);
                }else {
                    // After a denial, a false rationale flag means the user chose not to be asked
                    // again, so only the app settings screen can grant the permission now.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //user has denied permission permanently
                        new AlertDialog.Builder(this)
                                .setMessage("You have permanentely denied the permission so we cannot create files on sd card.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goToSettings();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(this,"Permission is not granted.",Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    /**
     * Opens this app's system details page through a "package:" URI, where storage permission can
     * be turned on.
     */
    public void goToSettings() {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(myAppSettings);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_kirtan, menu);
        return true;
    }

    /**
     * Returns true for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.sync:
                // commit() writes the flag before returning, so YearShowActivity sees
                // CONTENT_SAVED as false when it starts.
                editor.putBoolean(AppConstants.CONTENT_SAVED,false).commit();
                Intent intent = new Intent(this,YearShowActivity.class);
                startActivity(intent);
                finish();
                break;
            case android.R.id.home:
                this.finish();
        }
        return true;
    }

    /**
     * Rebinds every row so a download finished on another screen changes its button label to "Play
     * Offline".
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    // Builds the file name from the time part, the ragi name and the parsed date
    private String returnMeDate(String uid, String ragiName, String timePart) {

        // Any change here alters both the saved file name and the name the click handler searches
        // for, and existing downloads would no longer be found.
        String date = null;
        try {
            // The date is parsed from the uid text before "__", not from the stored date column.
            String dateFromCompleteInfo = uid.split("__")[0];
            GregorianCalendar mydate = new GregorianCalendar();
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            java.util.Date d = f.parse(dateFromCompleteInfo);
            System.out.println("mydate -> " + mydate);
            mydate.setTime(d);

            Formatter fmt = new Formatter();
            // Day, month name and year all come from the uid's date; the month name is in the
            // default locale and with a trailing space. Uid "05-03-2022__07:30" with ragi "R"
            // gives "07_30R5 March  2022".
            fmt = new Formatter();
            fmt.format("%tB ", mydate);
            System.out.println(fmt);
            String month = fmt.toString();

            String date_local_complete = "" + mydate.get(Calendar.DATE) + " " + month + " " + mydate.get(Calendar.YEAR);

            date = timePart + ragiName + date_local_complete;
        } catch (ParseException e) {
            Toast.makeText(this, "Something went wrong: " + e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Replacing ':' turns "07:30" into "07_30" in the file name.
        return date.replace(":", "_");
    }


    /**
     * Binds views straight from the activity's kirtanList, so a reorder of that list shows only
     * after the adapter is notified.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        public RecyclerAdapter(
        ) {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            View view = inflater.inflate(R.layout.audio_item, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Download state is read from a boolean preference keyed by the row's audio link, which
         * defaults to false when absent.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);

            KirtanObject object = kirtanList.get(position);


            holder.ragi.setText(object.getRagiName());


            // The date view shows the full uid, which carries both the date and the time.
            holder.date.setText(object.getUid());
            glide.load(kirtanList.get(position).getRagiImage()).into(holder.iconM);

            if (sharedPreferences.getBoolean(kirtanList.get(position).getAudioLink(), false)) {
                holder.completeName.setTextColor(Color.parseColor("#4D4B4B"));
                holder.download.setText("Play Offline");
                // ENVIRONMENT_PATH already ends in '/', so the shown path contains a double slash.
                holder.completeName.setText("Downloaded Location: " + ENVIRONMENT_PATH + "/" + object.getCompleteName());
                holder.completeName.setVisibility(View.VISIBLE);

            } else {
                holder.download.setText("Download");
                holder.completeName.setVisibility(View.GONE);

            }
        }


        @Override
        public int getItemCount() {
            return kirtanList.size();
        }

        @Override
        public void onClick(View view) {

        }


        /**
         * Both buttons share one listener, and onClick branches on the view id: download goes one
         * way and any other id plays.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView ragi, completeName;
            SelectableRoundedImageView iconM;
            Button download, playMp3;
            TextView date;
            LinearLayout layout;

            public MyViewHolder(final View itemView) {
                super(itemView);
                completeName = itemView.findViewById(R.id.completeName);
                download = itemView.findViewById(R.id.download);
                ragi = itemView.findViewById(R.id.raginame);
                layout = itemView.findViewById(R.id.layout);
                playMp3 = itemView.findViewById(R.id.playMp3);
                date = itemView.findViewById(R.id.date);
                iconM = itemView.findViewById(R.id.icon);
                playMp3.setOnClickListener(this);
                download.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Checked before each button action, so a missing LAST_KEY always redirects to
                // YearShowActivity, even for Play.
                if(sharedPreferences.getString(AppConstants.LAST_KEY,null)==null){
                    Toast.makeText(KirtanActivity.this, "Updating data in app...",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(KirtanActivity.this,YearShowActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                else if (view.getId() == R.id.download) {
                    Log.e(TAG, "onClick: Downloaded: " + sharedPreferences.getBoolean(kirtanList.get(getAdapterPosition()).getAudioLink(), false));
                    String uid = kirtanList.get(getPosition()).getUid();
                    // Builds the same name downloadNow would give this row, so an earlier download
                    // is found.
                    String search_offline = returnMeDate(uid, kirtanList.get(getAdapterPosition()).getRagiName(), kirtanList.get(getAdapterPosition()).getUid().split("__")[1]) + ".mp3";
                    Log.e(TAG, "onClick: yes exists: " + ENVIRONMENT_PATH + "/" + search_offline);
                    if (new File(ENVIRONMENT_PATH + "/" + search_offline).exists()) {
                        Intent intent = new Intent(KirtanActivity.this, SplashScreen.class);
                        startActivity(intent);
                        Log.e(TAG, "onClick: yes exists: " + ENVIRONMENT_PATH + "/" + search_offline);

                    } else {
                        // When permission is already granted, startDownlaod downloads at once;
                        // otherwise the download waits for the permission callback and uses
                        // POSITION.
                        startDownlaod();
                        POSITION = getAdapterPosition();
                    }

                } else {

                    // The whole list goes into the playlist, and each title is the ragi name and
                    // uid joined by a tab.
                    List<Samples.Sample> temp_list = new LinkedList<>();
                    for (int i = 0; i < kirtanList.size(); i++) {
                        temp_list.add(new Samples.Sample(kirtanList.get(i).getRagiName() + "\t" + kirtanList.get(i).getUid(),
                                kirtanList.get(i).getAudioLink(),
                                kirtanList.get(i).getRagiImage()));
                    }
                    // Reset before supplying new samples so the player does not keep the previous
                    // queue.
                    playlistManager = RadioDroidApp.getPlaylistManager();
                    playlistManager.reset();
                    Samples.provideMeAudioSamples(temp_list);

                    Intent intent = new Intent(KirtanActivity.this, AudioPlayerActivity.class);
                    // The player opens at the tapped row's index within the full list just
                    // supplied.
                    intent.putExtra("EXTRA_INDEX", getPosition());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("title", kirtanList.get(getPosition()).getRagiName() + "\t" + kirtanList.get(getPosition()).getDate());
                    intent.putExtra("image", kirtanList.get(getPosition()).getRagiImage());

                    startActivity(intent);
                    Log.e(TAG, "onClick: "+kirtanList.get(getPosition()).getAudioLink());

                }

            }

            /**
             * Covers three cases. With permission granted, it downloads now. When a rationale is
             * due, it explains first and requests from the dialog's button. Otherwise it requests
             * straight away. The grant comes back through onRequestPermissionsResult.
             */
            private void startDownlaod() {
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(KirtanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(KirtanActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        new AlertDialog.Builder(KirtanActivity.this)
                                .setMessage("You need to grant storage permission because we need to create file on storage.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(KirtanActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE);
                                    }
                                })
                                .show();
                        // Returns so that the request is made only from the dialog's button and
                        // not a second time below.
                        return;
                    }
                    ActivityCompat.requestPermissions(KirtanActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE);
                } else {
                    downloadNow(getAdapterPosition());
                }
            }
        }

    }


}
