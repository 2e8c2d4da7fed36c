/*
 * Shows a two-column grid with one tile per ragi, built from kirtan recordings read once from the
 * local database, and plays that ragi's audio when a tile is tapped. onCreate loads every
 * recording into kirtanList, derives the tile list newsObjects from it, and hands the tiles to the
 * inner RecyclerAdapter. Typing in the search box rebuilds filteredList from newsObjects and swaps
 * in a new adapter over it. A tap builds a playback queue from kirtanList and loads it through
 * Samples before opening AudioPlayerActivity. The queue holds every recording when the box is
 * empty, or only the tapped ragi's recordings when it holds text.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.RadioDroidApp;
import net.norlato.radiodroid2.livekirtan.Samples;
import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;
import net.norlato.radiodroid2.livekirtan.manager.PlaylistManager;

public class RagiActivity extends AppCompatActivity {

    /**
     * Log tag shared by the adapter's create, bind and click logging.
     */
    private static final String TAG = "SecondGridSection";

    private GridLayoutManager mGridLayoutManager;
    RecyclerView recyclerView;
    RecyclerAdapter adapter;
    LinearLayout searchLayout;
    EditText contentEditText;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    /**
     * kirtanList holds every recording from the database in query order, newsObjects holds one
     * tile per distinct ragi name, and filteredList holds the current search hits; filteredList is
     * reused and cleared on every text change rather than reallocated.
     */
    ArrayList<KirtanObject> newsObjects, kirtanList, filteredList = new ArrayList<>();
    /**
     * Names that already have a tile, checked with a linear contains while the tiles are built.
     */
    ArrayList<String> uniqueNames = new ArrayList<>();
    AppDatabase localDb;

    private PlaylistManager playlistManager;

    /**
     * Set on each tile tap from whether the search box holds text; it decides whether the queue
     * holds every recording or only the tapped ragi's.
     */
    private boolean searched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ragi);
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


        localDb.getReadableDatabase();
        kirtanList = localDb.getKirtanRecordings("");
        // The first recording seen for each ragi name becomes its tile, so tiles keep database
        // order; e.g. names [X, Y, X] give tiles X then Y, and X's tile takes the image and date
        // of the first X record.
        for (int i = 0; i < kirtanList.size(); i++) {
            if (!uniqueNames.contains(kirtanList.get(i).getRagiName())) {
                // The last constructor argument is the name with every "Bhai" removed and then
                // trimmed, e.g. "Bhai X" gives "X".
                newsObjects.add(new KirtanObject(kirtanList.get(i).getUid(), kirtanList.get(i).getRagiName(),
                        kirtanList.get(i).getRagiImage(), kirtanList.get(i).getDate(),
                        kirtanList.get(i).getAudioLink(), kirtanList.get(i).getCompleteName(), kirtanList.get(i).getRagiName().replace("Bhai", "").trim()));
                uniqueNames.add(kirtanList.get(i).getRagiName());
            }
        }


        adapter = new RecyclerAdapter(newsObjects);
        // Two columns; this manager stays in place when search later swaps adapters.
        mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);


        // Registered after newsObjects is complete, since filtering reads from it.
        textWatcher();

        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void textWatcher() {

        // Keeps the soft keyboard hidden when the window gains focus, so it appears only once the
        // user focuses the box.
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
                    // Case-insensitive substring match on the ragi name; an empty box matches
                    // every tile, so clearing the search restores the full grid.
                    if (newsObjects.get(i).getRagiName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(newsObjects.get(i));
                    }
                }

                // A new adapter over the shared filteredList is installed on every change, so a
                // tap's position indexes the filtered list while recordings are still looked up in
                // the full kirtanList.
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
        // Only the Up button is handled; every item returns true, so other menu entries are
        // consumed without any action.
        switch (id) {
            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    /**
     * Binds a list of KirtanObject tiles to the grid; tempList is whichever list it was built
     * with, newsObjects or filteredList, and tap handling lives in MyViewHolder.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        ArrayList<KirtanObject> tempList;
        private LayoutInflater inflater;

        public RecyclerAdapter(ArrayList<KirtanObject> myList) {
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
            KirtanObject currentObj = tempList.get(position);
            holder.title.setText(currentObj.getRagiName());
            // Glide loads the ragi image asynchronously into the recycled thumbnail, replacing
            // whatever image a reused holder showed.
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
         * Both the thumbnail and the surrounding layout route taps to this holder's onClick.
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
                    List<Samples.Sample> mySamples = new LinkedList<>();

                    // Non-empty text means the grid is filtered, so only the tapped ragi's
                    // recordings go into the queue.
                    if (contentEditText.getText().toString().length() > 0) {
                        searched = true;
                    } else {
                        searched = false;
                    }

                    // startIndex is the queue size at the first recording of the tapped ragi; e.g.
                    // kirtanList [A, B, A, C] and a tap on C give 3 unfiltered and 0 filtered,
                    // since then only C's recordings are queued. It stays -1 only if no recording
                    // carries that name.
                    int startIndex = -1;
                    for (int i = 0; i < kirtanList.size(); i++) {
                        if (startIndex < 0 && tempList.get(getPosition()).getRagiName().equals(kirtanList.get(i).getRagiName()))
                            startIndex = mySamples.size();
                        if (searched) {
                            if (tempList.get(getPosition()).getRagiName().equals(kirtanList.get(i).getRagiName())) {
                                // Each sample title joins the ragi name and the uid with a tab.
                                mySamples.add(new Samples.Sample(kirtanList.get(i).getRagiName() + "\t" + kirtanList.get(i).getUid(), kirtanList.get(i).getAudioLink(), kirtanList.get(i).getRagiImage()));
                                Log.e(TAG, "onClick: so putting: " + kirtanList.get(i).getRagiName());
                                Log.e(TAG, "clicked onnnnn: " + getPosition());
                            }
                        } else {
                            mySamples.add(new Samples.Sample(kirtanList.get(i).getRagiName() + "\t" + kirtanList.get(i).getUid(), kirtanList.get(i).getAudioLink(), kirtanList.get(i).getRagiImage()));
                        }
                    }

                    // The shared playlist manager is reset and the queue is handed to Samples
                    // before AudioPlayerActivity starts, so both are in place when it opens.
                    playlistManager = RadioDroidApp.getPlaylistManager();
                    playlistManager.reset();

                    Samples.provideMeAudioSamples(mySamples);

                    Intent playingIntent = new Intent(RagiActivity.this, AudioPlayerActivity.class);
                    // The player starts at the tapped ragi's first recording in the queue.
                    playingIntent.putExtra("EXTRA_INDEX", startIndex);
                    playingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(playingIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building the queue or launching is shown as a short toast
                    // with the exception text instead of propagating.
                    Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                }

            }


        }


    }
}
