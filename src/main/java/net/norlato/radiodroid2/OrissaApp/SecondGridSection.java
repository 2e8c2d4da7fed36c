/*
 * Shows a two-column grid menu of five fixed entries and opens a different screen for whichever
 * entry is tapped. onCreate sets up the toolbar, fills itemsList and attaches RecyclerAdapter,
 * which reads that list to bind each cell's title and icon. A tap on a cell is routed by its title
 * text either to another activity or to an email chooser. When the activity is launched with the
 * notification extra set to true, it forwards straight to the live kirtan screen.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.norlato.radiodroid2.ActivityMain;
import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.livekirtan.manager.PlaylistManager;
import net.norlato.radiodroid2.shabads.Shabads;

public class SecondGridSection extends AppCompatActivity {
    private static final String SPL = "Special Gurpurab Shabads";
    String link = "";
    private GridLayoutManager mGridLayoutManager;
    RecyclerView recyclerView;
    ArrayList<MainObjects> itemsList;
    RecyclerAdapter adapter;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    private static final String TAG = "SecondGridSection";
    private PlaylistManager playlistManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_grid_section);

        // Any exception during setup is printed and swallowed, so a failure partway leaves the
        // screen with only what was built before it, for example a toolbar but no grid.
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPreferences.edit();
            // Hides the status bar for this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));
            // Tints the overflow menu icon black to match the title text; SRC_ATOP colours only
            // the icon's drawn pixels.
            toolbar.getOverflowIcon().setColorFilter
                    (ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
            setSupportActionBar(toolbar);

            getSupportActionBar().setElevation(0);
            this.setTitle("Select the option");
            recyclerView = findViewById(R.id.recyclerView);
            // Two columns, so the five entries fill three rows, with "Feedback" alone on the last
            // row.
            mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

            recyclerView.setLayoutManager(mGridLayoutManager);

            adapter = new RecyclerAdapter();
            recyclerView.setLayoutManager(mGridLayoutManager);

            itemsList = new ArrayList<>();
            // Titles double as keys for the switch in MyViewHolder.onClick, so renaming one here,
            // including the newline and spaces in the katha entry, needs the same change to its
            // case label, or the tap does nothing.
            itemsList.add(new MainObjects("Ragi Wise Shabad", R.drawable.ragis));
            itemsList.add(new MainObjects("Date Wise Hazris", R.drawable.dates_ragis));
            itemsList.add(new MainObjects("Live Kirtan", R.drawable.harmandirsahib));
            itemsList.add(new MainObjects("Recorded Katha \n Audios", R.drawable.shabads));
            itemsList.add(new MainObjects("Feedback", R.drawable.feedback));

            // itemsList must be filled before the adapter is attached, since getItemCount and
            // onBindViewHolder read the field directly.
            recyclerView.setAdapter(adapter);
            // The extra is read with a false default, so a normal launch shows the menu; when it
            // is true, the live kirtan screen opens on top after the grid is set up, and going
            // back returns here.
            if (getIntent() != null && getIntent().getBooleanExtra("playLiveKirtanClickedFromNotficaction", false)) {
               openLiveKirtan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One grid cell: a display title and a drawable resource id for its icon.
     */
    public class MainObjects {
        public String title;
        int icon;

        public MainObjects(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }

    /**
     * Holds no data of its own and reads the outer activity's itemsList on every count and bind
     * call.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        private LayoutInflater inflater;

        public RecyclerAdapter() {
            // One inflater is created here and reused for every cell.
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            // attachToRoot is false because RecyclerView adds the view itself; the parent is still
            // passed so the root layout params of main_grid_item take effect.
            View view = inflater.inflate(R.layout.main_grid_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);

            holder.titlee.setText(itemsList.get(position).getTitle());
            holder.icon.setImageResource(itemsList.get(position).getIcon());


        }

        @Override
        public int getItemCount() {
            return itemsList.size();
        }

        @Override
        public void onClick(View view) {
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titlee;
            LinearLayout layout;
            ImageView icon;


            public MyViewHolder(View itemView) {
                super(itemView);

                titlee = itemView.findViewById(R.id.titlee);
                layout = itemView.findViewById(R.id.layout);
                icon = itemView.findViewById(R.id.icon);
                // Taps are handled on the view with id layout, not on itemView itself.
                layout.setOnClickListener(this);


            }

            @Override
            public void onClick(View view) {
                // The adapter position maps straight to itemsList because the list is never
                // reordered after onCreate.
                // A title with no matching case does nothing.
                switch (itemsList.get(getPosition()).getTitle()) {
                    case "Ragi Wise Shabad":
                        startActivity(new Intent(SecondGridSection.this, RagiActivityNew.class));
                        break;

                    case "Live Kirtan":
                        openLiveKirtan();
                        break;
                    case "Date Wise Hazris":
                        startActivity(new Intent(SecondGridSection.this, YearShowActivity.class));
                        break;
                    case "Recorded Katha \n Audios":
                        startActivity(new Intent(SecondGridSection.this, Shabads.class));
                        break;
                    case "Feedback":

                        // ACTION_SENDTO with a mailto URI; the address, subject and body are each
                        // URI-encoded so spaces and special characters survive in the query
                        // string.
                        Intent feed = new Intent(Intent.ACTION_SENDTO);
                        feed.setData(Uri.parse("mailto:"+Uri.encode("feedback@kirtan.example")+"?subject="+Uri.encode("Your Feedback to Live Kirtan Recordings App")+"&body="+Uri.encode("explain Feedback."))); // only email apps should handle this
                        // Wrapping the intent in a chooser shows the app picker on each tap
                        // instead of going to a saved default.
                        startActivity(Intent.createChooser(feed, "Send mail"));
                        break;
                }

            }
        }
    }

    /**
     * Called both by the menu tap and by the notification path in onCreate, so both open the same
     * screen.
     */
    public void openLiveKirtan() {
        startActivity(new Intent(SecondGridSection.this, ActivityMain.class));

    }
}
