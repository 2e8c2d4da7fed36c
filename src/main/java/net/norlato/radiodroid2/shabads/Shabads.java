/*
 * Shows a paged list of shabad recordings read from the Firebase Realtime Database under
 * kirtanRecordings/shabads, ordered by title, and lets the user play or download one. onCreate
 * checks the connection and calls printData, whose one-shot query fills newsList through
 * doYourWorkSnapshot, which sorts the rows, attaches the adapter and installs the scroll listener.
 * Each later drag calls getNext to append the next page. Tapping a row opens a dialog: play hands
 * the whole list to the shared playlist and opens the audio player at that row, while download
 * goes through the storage permission flow to downloadNow. newsList is the state that the adapter,
 * the player and the downloader all index by the same position.
 */
package net.norlato.radiodroid2.shabads;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.norlato.radiodroid2.OrissaApp.AppConstants;
import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.RadioDroidApp;
import net.norlato.radiodroid2.livekirtan.Samples;
import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;
import net.norlato.radiodroid2.livekirtan.manager.PlaylistManager;
import net.norlato.radiodroid2.trydownloading.DownloadTest;

public class Shabads extends AppCompatActivity {

    /**
     * Tags the storage permission request so onRequestPermissionsResult can pick out its own
     * answer.
     */
    private static final int REQUEST_CODE = 1;
    private static final String TAG = "MainActivity";
    RecyclerAdapter adapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Rows in display order. The adapter reads this field on every call, so replacing the list in
     * doYourWorkSnapshot still shows the new rows.
     */
    ArrayList<NewsObject> newsList;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;

    ProgressDialog progressDialog;
    /**
     * Position in kirtanRecordings/shabads, by title, where the next page starts. Each drag adds
     * one page of count rows (see getNext).
     */
    int rowIndex = 0;
    /**
     * Row chosen for download. It is kept here because the permission answer arrives later in
     * onRequestPermissionsResult, which does not receive the position.
     */
    int POSITION ;
    String key = "";

    private PlaylistManager playlistManager;
    /**
     * Page size: the number of rows read by the first query and added by each getNext call.
     */
    private int count = 20;
    SelectableRoundedImageView icon;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shabads);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Shabads.this);
        // One editor shared by every download; downloadNow writes through it.
        editor = sharedPreferences.edit();

        mRecyclerView = findViewById(R.id.recyclerView);
        Shabads.this.mLinearLayoutManager = new LinearLayoutManager(Shabads.this); //for vertical recycler view
        newsList = new ArrayList<>();
        adapter = new RecyclerAdapter();
        // Without a connection no query runs, so no adapter is set and the list stays empty until
        // the activity is created again.
        if(new AppConstants().checkConnection(Shabads.this)){
            printData();
        }else {
            new AppConstants().showToast(Shabads.this,"Please connect to the internet.");
        }
    }//end of onCreate

     public void printData(){
         try {
             /*******************
              *  initiallize Firebase
              *******************/
             firebaseDatabase = FirebaseDatabase.getInstance();

             mDatabase = firebaseDatabase.getReference();

            /*******************
             *  Progress dialog to show data is loading
             *******************/
             progressDialog = new ProgressDialog(Shabads.this);
             progressDialog.setMessage("Wait a moment...");
             // Not cancelable, so it stays up until doYourWorkSnapshot or onCancelled dismisses
             // it.
             progressDialog.setCancelable(false);
             progressDialog.show();

             /*******************
              *  Data is loaded from db and added to ArraysList
              *******************/
             mDatabase.child("kirtanRecordings").child("shabads").orderByChild("title").startAt(rowIndex).limitToFirst(count).addListenerForSingleValueEvent(new ValueEventListener() {
                 @Override
                 public void onDataChange(DataSnapshot dataSnapshot) {
                     // Runs once, on the first result. The listener is not kept, so later changes
                     // in the database do not refresh the list.
                     doYourWorkSnapshot(dataSnapshot);
                 }

                 @Override
                 public void onCancelled(DatabaseError databaseError) {
                     // A failed read only closes the dialog. newsList stays empty, and no adapter
                     // or scroll listener is attached.
                     progressDialog.dismiss();
                 }
             });
         }catch (Exception e){

         }
     }




    private void doYourWorkSnapshot(DataSnapshot snapshot) {

        try {
            NewsObject newsObject;
            // Children arrive in title order, and each is mapped onto NewsObject by its field
            // names.
            for (DataSnapshot dss : snapshot.getChildren()) {
                newsObject = dss.getValue(NewsObject.class);
                newsList.add(newsObject);
                Log.e(TAG, "onDataChange: saved to db:" + newsObject.getTitle() + " " + newsObject.getTitle() + newsObject.getTitle());
                Log.e(TAG, "doYourWorkSnapshot: key: " + snapshot.getKey());
            }//end of for loop

            /*******************
             * Reversing Arrays
             *******************/
            ArrayList<NewsObject> reversedList = new ArrayList<>();
            // The reversed order does not last, because sortData runs right after and sorts by
            // title again; for example [C, B, A] becomes [A, B, C].
            for (int i = newsList.size() - 1; i >= 0; i--) {
                reversedList.add(newsList.get(i));
            }
            newsList = reversedList;

            // Any exception from the mapping or the sort lands in the catch below, which only logs
            // it.
            sortData();


            /*******************
             *  Setting Adapter to display data
             *******************/
            progressDialog.dismiss();

            // The layout manager and adapter are attached only once data has arrived, not in
            // onCreate.
            mRecyclerView.setLayoutManager(mLinearLayoutManager);

            // The list starts fully transparent, and alphaBy(1) fades it up to full opacity.
            mRecyclerView.setAlpha(0);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.animate().alphaBy(1);


            // Installed once, since only the first query reaches doYourWorkSnapshot. getNext never
            // calls this method, so listeners do not stack up.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    Log.e(TAG, "onScrollStateChanged: working: " + newState);
                    // Only a new drag by the user's finger asks for the next batch. Flings and
                    // settling do not.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        getNext();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    Log.e(TAG, "onScrolled: dx i s: " + dx + " and dy: " + dy);

                    super.onScrolled(recyclerView, dx, dy);
                }

            });
        }catch (Exception e){
            Log.e(TAG, "doYourWorkSnapshot: exception : " + e.toString());
        }
    }

    private void getNext() {
        // The next page is read with the same order as the first: the first drag reads rows 20 to
        // 39 by title and the next 40 to 59. The database has no offset, so the rows before the
        // page are read again and skipped.
        rowIndex += count;
        // A final copy is taken for the callback because rowIndex may grow again on another drag
        // before this query answers.
        final int start = rowIndex;

        Log.e(TAG, "getNext: , rowindex: " + rowIndex);

        mDatabase.child("kirtanRecordings").child("shabads").orderByChild("title").startAt(0).limitToFirst(start + count).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                NewsObject newsObject;
                int skipped = 0;
                for (DataSnapshot dss : dataSnapshot.getChildren()) {
                    // skipped counts every child read. For example, with start 40 the first 40
                    // children are passed over and only rows 40 to 59 are added.
                    if (skipped++ < start) {
                        continue;
                    }
                    newsObject = dss.getValue(NewsObject.class);
                    newsList.add(newsObject);
                    Log.e(TAG, "onDataChange: saved to db:" + newsObject.getTitle() + " " + newsObject.getTitle() + newsObject.getUrl());
                }
                // Refreshes the whole list. New rows are appended without sorting and rely on the
                // query's title order.
                adapter.notifyDataSetChanged();
            }

            // A failed page read is ignored. rowIndex has already advanced, so the next drag asks
            // for the page after the one that failed.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;

        public RecyclerAdapter() {
            // Inflates rows with the activity as context, so row views pick up its theme.
            inflater = LayoutInflater.from(Shabads.this);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Log.e(TAG, "onCreateViewHolder: ");

            View view = inflater.inflate(R.layout.item_shabad, parent,
                    false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);
            NewsObject current = newsList.get(position);

            // Numbers rows from 1; for example, position 0 shows "1)".
            holder.index.setText((position + 1) + ")");
            holder.title.setText(current.getTitle());

        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView title;
            TextView index;
            ConstraintLayout mainLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.name);
                index = itemView.findViewById(R.id.index);
                mainLayout = itemView.findViewById(R.id.layout);
                // The whole row layout takes the tap, not only the title text.
                mainLayout.setOnClickListener(this);
            }


            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's current place in newsList. playOrDownload
                // uses it both as the player index and as the download row.
                playOrDownload(getAdapterPosition());
            }
        }

        /**
         * The adapter-level listener has an empty body. Taps are handled by MyViewHolder.
         */
        @Override
        public void onClick(View view) {

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the activity. The item is still passed to super, and super's
                // result is returned.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void playOrDownload(int position) {
        // The whattodo layout supplies the play and downloadplay buttons, and both dismiss the
        // dialog before acting.
        View dialogView = getLayoutInflater().inflate(R.layout.whattodo, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        Button play = dialogView.findViewById(R.id.play);
        Button download = dialogView.findViewById(R.id.downloadplay);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // Every loaded row becomes a sample with the same fixed cover image. This keeps
                // each list index equal to its player index, which EXTRA_INDEX relies on.
                List<Samples.Sample> sampleList = new LinkedList<Samples.Sample>();
                for (int i = 0; i < newsList.size(); i++) {
                    sampleList.add(new Samples.Sample(newsList.get(i).getTitle(), newsList.get(i).getUrl(), "http://www.singhsahib.com/sikh-gallery/sikh-guru-sahib/guru-ram-das-ji_singhsahib_sikh-gallery-a.jpg"));
                }

                playlistManager = RadioDroidApp.getPlaylistManager();
                // Clears the shared playlist before the new samples are supplied, so the player
                // starts from this list only.
                playlistManager.reset();

                Samples.provideMeAudioSamples(sampleList);

                Intent intent = new Intent(Shabads.this, AudioPlayerActivity.class);
                intent.putExtra("EXTRA_INDEX", position);
                // Needed when starting an activity from a context outside an activity task. Here
                // it also puts the player in a new task if none is open.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Shabads.this.startActivity(intent);
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                Toast.makeText(Shabads.this, "start downloading", Toast.LENGTH_SHORT).show();

                // Saved before the permission check, because a granted request resumes in
                // onRequestPermissionsResult without this click's position.
                POSITION = position;
                if (ContextCompat.checkSelfPermission(Shabads.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // True after an earlier plain denial. In that case an explanation is shown
                    // first, and its Ok button makes the same request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Shabads.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new android.app.AlertDialog.Builder(Shabads.this)
                                .setMessage("You need to grant storage permission because we need to create file on storage.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(Shabads.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                                    }
                                }).show();
                    } else {
                        ActivityCompat.requestPermissions(Shabads.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE);
                    }
                } else {

                    // The permission is already held, so the download starts at once without a
                    // prompt.
                    downloadNow(position);

                }
            }
        });

        alertDialog.show();
    }

    private void downloadNow(int position) {

        Intent intent = new Intent(Shabads.this, DownloadTest.class);

        // Marks this URL in the default preferences, using the URL itself as the key. commit
        // writes synchronously, so the flag is stored before the download screen starts.
        editor.putBoolean(newsList.get(position).url,true).commit();

        intent.putExtra("URL_TO_DOWNLOAD",newsList.get(position).url);
        // The file name is the title plus ".mp3"; for example, a title "Asa Di Var" gives "Asa Di
        // Var.mp3".
        intent.putExtra("NAME_FILE",newsList.get(position).title+".mp3");
        intent.putExtra("ragi_image","http://www.singhsahib.com/sikh-gallery/sikh-guru-sahib/guru-ram-das-ji_singhsahib_sikh-gallery-a.jpg");
        // Cover image and artist name are fixed for every row, because NewsObject supplies only
        // the title and URL here.
        intent.putExtra("ragi_name","By Unknown Singh");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void sortData() {
        Collections.sort(newsList, new Comparator<NewsObject>() {
            @Override
            public int compare(NewsObject o1, NewsObject o2) {
                // String.compareTo is case-sensitive, so titles starting with an uppercase letter
                // sort before lowercase ones. A null title throws a NullPointerException.
                return o1.getTitle().compareTo(o2.getTitle());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.e(TAG, "onRequestPermissionsResult: called");

        // Only answers to this activity's own storage request are handled; other request codes
        // fall through.
        if (requestCode == REQUEST_CODE) {
            // Permission has been granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // POSITION holds the row tapped before the prompt appeared.
                downloadNow(POSITION);
            } else {
                // code for request rejection.

                if (ActivityCompat.shouldShowRequestPermissionRationale(Shabads.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // If the rationale can still be shown, the denial was a plain one, so the user
                    // can tap download again to be asked once more.
                    Toast.makeText(Shabads.this, "Permission is not granted.", Toast.LENGTH_SHORT).show();
                } else {
                    //user selected Deny & don't ask again
                    new android.app.AlertDialog.Builder(Shabads.this)
                            .setMessage("You have permanentely denied the permission so we cannot create files on sd card.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The app can no longer ask for the permission, so the only
                                    // way forward is the system settings page.
                                    goToSettings();
                                }
                            }).show();
                }

            }
        }

    }

    public void goToSettings() {
        Intent myAppSettings = new Intent();
        // Opens this app's own details page in system settings through a package: URI, where
        // storage permission can be turned on by hand.
        myAppSettings.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(myAppSettings);
    }
}
