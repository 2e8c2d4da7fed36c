/*
 * Shows a two-column, name-sorted grid of ragis built from recordings stored in Firebase under
 * kirtanRecordings/audiosByRagis, and caches them as JSON in the default SharedPreferences. When
 * online, onCreate fetches from Firebase through printData on first use and otherwise rebuilds
 * from the cache through showCachedRagis; the sync menu items call printData again. Both paths
 * fill kirtanList with every recording and derive one tile per name into newsObjects. Both then
 * pass through sortList, which attaches the adapter and the search watcher. Tapping a tile gathers
 * that ragi's recordings into AppConstants.superList and opens ListShabadsNewD.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.livekirtan.manager.PlaylistManager;
import net.norlato.radiodroid2.shabads.ListShabadsNewD;

public class RagiActivityNew extends AppCompatActivity {

    private static final String TAG = "RagiActivityNew";

    private GridLayoutManager mGridLayoutManager;
    RecyclerView recyclerView;
    RecyclerAdapter adapter;
    LinearLayout searchLayout;
    EditText contentEditText;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    /**
     * kirtanList holds every RagiShabad record, newsObjects holds one tile per distinct ragi name
     * sorted by name, and filteredList holds the current search hits; tap handling reads
     * recordings from kirtanList.
     */
    ArrayList<RagiShabad> newsObjects, kirtanList, filteredList = new ArrayList<>();
    /**
     * Names that already have a tile; cleared together with the lists on each Firebase snapshot so
     * that a refresh rebuilds the tiles from scratch.
     */
    ArrayList<String> uniqueNames = new ArrayList<>();
    AppDatabase localDb;

    private PlaylistManager playlistManager;

    private boolean searched;


    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;
    /**
     * The value listener currently registered on mDatabase, kept so it can be removed on refresh
     * and in onDestroy.
     */
    ValueEventListener ragisListener;


    /**
     * Non-cancelable dialog shown while a Firebase load is pending and dismissed from either
     * listener callback.
     */
    ProgressDialog progressDialog;

    /**
     * Root coordinator that anchors the refresh snackbar.
     */
    CoordinatorLayout layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_ragi);
            layout = findViewById(R.id.layout);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPreferences.edit();

            localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));
            toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setTitle("Ragi's List");

            recyclerView = findViewById(R.id.recyclerView);
            searchLayout = findViewById(R.id.searchLayout);
            contentEditText = findViewById(R.id.contentEditText);

            newsObjects = new ArrayList<>();
            kirtanList = new ArrayList<>();

            // The network check guards both branches, so with no connection neither Firebase nor
            // the cache is read and the grid stays empty.
            if(new AppConstants().checkConnection(RagiActivityNew.this)){
                // The flag key, trailing dot included, must match the one written in set and read
                // in showCachedRagis; it turns true only after a snapshot has been cached.
                if (!sharedPreferences.getBoolean("gotRagisShabads.", false)) {
                    printData();
                } else {
                    Toast.makeText(RagiActivityNew.this, "Good calle.", Toast.LENGTH_SHORT).show();
                    showCachedRagis();
                }
            }else{
                new AppConstants().showToast(RagiActivityNew.this, "Please connect to the internet.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(RagiActivityNew.this, "Try again please.", Toast.LENGTH_SHORT).show();
        }

        // Shown after every create whichever branch ran; it points users to the menu items that
        // call printData.
        showMesssageToRefresh();
    }


    private void showMesssageToRefresh() {

        Snackbar snackbar = Snackbar.make(layout, "To refresh, tap on top right icon.", Snackbar.LENGTH_LONG)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();

    }

    /**
     * Rebuilds tiles from the cached JSON; the flag is checked again so nothing happens when no
     * cache has been written.
     */
    private void showCachedRagis() {
        if (sharedPreferences.getBoolean("gotRagisShabads.", false)) {
            kirtanList = getList();
            // Walks backwards so each tile comes from the last cached record with that name; e.g.
            // records [X1, Y1, X2] give tile X from X2 and tile Y from Y1, and sortList then
            // orders them by name.
            for (int i = kirtanList.size() - 1; i >= 0; i--) {
                if (!uniqueNames.contains(kirtanList.get(i).getRagiName())) {
                    newsObjects.add(new RagiShabad(kirtanList.get(i).getRagiName(),
                            kirtanList.get(i).getRagiImage(), kirtanList.get(i).getAudioName(),
                            kirtanList.get(i).getAudioLink()));
                    uniqueNames.add(kirtanList.get(i).getRagiName());
                }
            }

            sortList();
            Log.e(TAG, "good: good called." + kirtanList.size());

        }
    }

    private void textWatcher() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        contentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEditText.setFocusable(true);
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                filteredList.clear();
                for (int i = 0; i < newsObjects.size(); i++) {
                    if (newsObjects.get(i).getRagiName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(newsObjects.get(i));
                    }
                }

                adapter = new RecyclerAdapter(filteredList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredList.clear();
                for (int i = 0; i < newsObjects.size(); i++) {
                    // Case-insensitive substring match on the ragi name; empty text matches every
                    // tile and restores the full grid.
                    if (newsObjects.get(i).getRagiName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(newsObjects.get(i));
                    }
                }

                // Each change installs a fresh adapter over the shared filteredList, so a tap's
                // position indexes the filtered list while recordings are still looked up in the
                // full kirtanList.
                adapter = new RecyclerAdapter(filteredList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_kirtan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the screen, while justWord and sync both fetch again from Firebase,
        // replacing the cached copy when data arrives; every item returns true.
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.justWord:
            case R.id.sync:
                printData();
                break;

        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops later database changes from calling back into this destroyed
        // activity; the null check covers the cached and offline paths, where printData never ran.
        if (ragisListener != null) {
            mDatabase.removeEventListener(ragisListener);
        }
    }


    public void printData() {
        try {
            // A fresh list is assigned before the fetch, and doYourWorkSnapshot also clears it on
            // each snapshot.
            kirtanList = new ArrayList<>();
            firebaseDatabase = FirebaseDatabase.getInstance();
            // All recordings sit as children of this one node, so a single value listener delivers
            // the whole list at once.
            mDatabase = firebaseDatabase.getReference().child("kirtanRecordings").child("audiosByRagis");
            progressDialog = new ProgressDialog(RagiActivityNew.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // A value listener stays registered and fires on every later change to the node. Each
            // call here replaces the one before, and onDestroy removes it.
            if (ragisListener != null) {
                mDatabase.removeEventListener(ragisListener);
            }
            mDatabase.addValueEventListener(ragisListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Each delivery rebuilds the grid and re-caches the data before the dialog is
                    // dismissed.
                    doYourWorkSnapshot(snapshot);
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // On a cancelled read only the dialog is closed; newsObjects and the grid keep
                    // what they showed before.
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "printData: exception due to : " + e.toString());
        }
    }

    private void doYourWorkSnapshot(DataSnapshot snapshot) {
        try {
            // Each snapshot replaces the whole recording list and the tiles.
            kirtanList.clear();
            newsObjects.clear();
            uniqueNames.clear();
            for (DataSnapshot audSnap : snapshot.getChildren()) {
                // Firebase maps each child onto RagiShabad by its fields, so stored keys must
                // match them; an exception from any child is caught below, which stops the rebuild
                // partway and skips caching.
                RagiShabad r = audSnap.getValue(RagiShabad.class);
                kirtanList.add(r);
                Log.e(TAG, "onDataChange: saved to db:" + r.getRagiName() + " " + r.getAudioLink());

            }
            progressDialog.dismiss();

            // One tile per name, from the last record with that name.
            for (int i = kirtanList.size() - 1; i >= 0; i--) {
                if (!uniqueNames.contains(kirtanList.get(i).getRagiName())) {
                    newsObjects.add(new RagiShabad(kirtanList.get(i).getRagiName(),
                            kirtanList.get(i).getRagiImage(), kirtanList.get(i).getAudioName(),
                            kirtanList.get(i).getAudioLink()));
                    uniqueNames.add(kirtanList.get(i).getRagiName());
                }
            }

            // Sorting also installs a new adapter, so the grid refreshes with every snapshot.
            sortList();

            // The cache stores the full record list, not the tiles, and showCachedRagis derives
            // the tiles from it the same way.
            setList("ragiShabadsList", kirtanList);

        } catch (Exception e) {
            Log.e(TAG, "doYourWorkSnapshot: exception : " + e.toString());
        }
    }


    /**
     * Serializes any list to JSON with Gson and stores it under key; set also raises the cached
     * flag.
     */
    public <T> void setList(String key, List<T> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        set(key, json);
    }


    /**
     * The JSON is committed synchronously before the flag is written, so whenever the flag reads
     * true the list has already been stored.
     */
    public void set(String key, String value) {
        editor.putString(key, value);
        editor.commit();
        editor.putBoolean("gotRagisShabads.", true).apply();
    }


    public ArrayList<RagiShabad> getList() {
        // Raw list that stays empty when nothing is cached; the TypeToken keeps the element type
        // so Gson builds RagiShabad objects rather than generic maps.
        ArrayList arrayItems = new ArrayList();
        String serializedObject = sharedPreferences.getString("ragiShabadsList", null);
        if (serializedObject != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<RagiShabad>>() {
            }.getType();
            arrayItems = gson.fromJson(serializedObject, type);
        }
        return arrayItems;
    }

    private void sortList() {
        Collections.sort(newsObjects, new Comparator<RagiShabad>() {
            @Override
            public int compare(RagiShabad o1, RagiShabad o2) {
                // Orders names regardless of case, e.g. "bhai a" sorts before "Bhai B".
                return o1.getRagiName().compareToIgnoreCase(o2.getRagiName());
            }
        });

        // Each call builds a new adapter and layout manager and calls textWatcher again, so this
        // is where search gets connected to the tiles, after newsObjects has been filled.
        adapter = new RecyclerAdapter(newsObjects);
        mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

        textWatcher();

        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adapter over a list of RagiShabad tiles; tempList is whichever list it was built with,
     * newsObjects or filteredList.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        ArrayList<RagiShabad> tempList;
        private LayoutInflater inflater;

        public RecyclerAdapter(ArrayList<RagiShabad> myList) {
            this.tempList = myList;
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            View view = inflater.inflate(R.layout.item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            Log.e(TAG, "onBindViewHolder: postion: " + position);
            RagiShabad currentObj = tempList.get(position);
            holder.title.setText(currentObj.getRagiName());
            // Glide loads each ragi image asynchronously into the recycled thumbnail.
            Glide.with(getApplicationContext()).load(currentObj.getRagiImage()).into(holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return tempList.size();
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Taps on the thumbnail and on the surrounding layout both arrive at this holder's
         * onClick.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView title;
            public ImageView thumbnail;
            LinearLayout layout;

            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                thumbnail = view.findViewById(R.id.thumbnail);
                layout = view.findViewById(R.id.layout);
                thumbnail.setOnClickListener(this);
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                try {
                    //now going to ListShabadsNewD to display all the shabads of this ragi

                    ArrayList<RagiShabad> data = new ArrayList<>();
                    // Names are matched exactly against the full kirtanList, so the next screen
                    // gets every recording of the tapped ragi even when the grid is filtered.
                    for(int i=0; i<kirtanList.size(); i++){
                        if (kirtanList.get(i).getRagiName().equals(tempList.get(getPosition()).getRagiName())) {
                            data.add(kirtanList.get(i));
                        }
                    }
                    // Handed over through a static field rather than the intent; it is set before
                    // the activity starts and replaced on each tap.
                    AppConstants.superList = data;

                    Intent playingIntent = new Intent(RagiActivityNew.this, ListShabadsNewD.class);
                    // Image and name of the tapped tile travel as intent extras.
                    playingIntent.putExtra("ragiImage", tempList.get(getPosition()).getRagiImage());
                    playingIntent.putExtra("ragiName", tempList.get(getPosition()).getRagiName());
                    startActivity(playingIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures are only logged; the user sees no message.
                    Log.e(TAG, "onClick: error due to : " + e.toString());
                }

            }


        }


    }
}
