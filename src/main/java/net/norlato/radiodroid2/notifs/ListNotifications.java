/*
 * Shows saved notifications as a list and opens the matching app section when a row is tapped.
 * onCreate reads every stored NotificationObject from the local database, takes the title and
 * message from the first object of each one's JSON array, and fills contentList newest first. The
 * inner RecyclerAdapter reads that same list to bind rows, and its view holder reads it again on a
 * click to choose the activity to start from the entry's function string. The list is built once,
 * before the adapter is attached, so the rows show the database as it was when the screen opened.
 */
package net.norlato.radiodroid2.notifs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

import net.norlato.radiodroid2.OrissaApp.AppConstants;
import net.norlato.radiodroid2.OrissaApp.AppDatabase;
import net.norlato.radiodroid2.OrissaApp.NotificationObject;
import net.norlato.radiodroid2.OrissaApp.RagiActivityNew;
import net.norlato.radiodroid2.OrissaApp.SecondGridSection;
import net.norlato.radiodroid2.OrissaApp.Splash;
import net.norlato.radiodroid2.OrissaApp.YearShowActivity;
import net.norlato.radiodroid2.OrissaApp.videoplay.VideoTypesA;
import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.livekirtan.manager.PlaylistManager;
import net.norlato.radiodroid2.shabads.Shabads;

import org.json.JSONArray;
import org.json.JSONObject;

    /*This class is to show the list of notifications.
    * i.e their type, title and popup
    * message.
     */
public class ListNotifications extends AppCompatActivity {

    private static final String TAG = "ListNotifs" ;
    public static String ENVIRONMENT_PATH ;

    SharedPreferences sharedPreferences ;
    SharedPreferences.Editor editor ;
    private LinearLayoutManager mLinearLayoutManager;
    RecyclerAdapter adapter ;
    private RecyclerView mRecyclerView ;
    /**
     * Rows in display order, with index 0 the newest stored notification; onBindViewHolder and the
     * holder's click handler both look entries up here by adapter position.
     */
    ArrayList<NotificationTypeData> contentList ;
    AppDatabase localDb ;
    ArrayList<NotificationObject> newsList ;
    private PlaylistManager playlistManager;
    private RequestManager glide;
    /**
     * Assigned by the holder's click handler for the chosen destination just before startActivity,
     * so each switch case only has to build it.
     */
    Intent intent ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get the local database
        localDb = new AppDatabase(getApplicationContext() , "ApplicationNew1.db" , null , AppConstants.DB_VERSION) ;
        localDb.getWritableDatabase() ;
        setContentView(R.layout.list_notifs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit() ;
        setTitle("Notifications.");
        mRecyclerView = findViewById(R.id.recyclerView) ;
        mLinearLayoutManager = new LinearLayoutManager(this) ;
        contentList = new ArrayList<NotificationTypeData>();
        newsList = new ArrayList<>() ;

        //Get all the notifications.
        localDb.getReadableDatabase();
        // The loop below walks this result from its last element back to the first, so the last
        // entry returned becomes row 0.
        newsList=localDb.getAllNotifications(); //Get all notifications with title and description.
        // For example, with stored entries A, B, C, j runs 2, 1, 0 and the rows read C, B, A.
        for (int j=newsList.size()-1;j>=0;j--) {//show the latest notifications on top.
            try {
                // Each stored JSON must be an array; only its first object is used. A string that
                // is not an array, an empty array, or an object without "message" or "title"
                // throws and the entry is skipped, so there can be fewer rows than stored
                // notifications.
                JSONArray jsonArray=new JSONArray(newsList.get(j).getJson());
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String description = jsonObject.getString("message");
                String title = jsonObject.getString("title") ;
                // The function value becomes the row's type, which is both shown in the row and
                // matched by the click switch to pick a destination.
                contentList.add(new NotificationTypeData(newsList.get(j).getFunction(),title,description));
            }catch (Exception e) {
                //Catches the exception if the title of description is empty and continue to show rest of the notifiations
            }

        }
        adapter = new RecyclerAdapter() ;
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Starting at alpha 0 and animating alphaBy(1) fades the list in from invisible to fully
        // opaque.
        mRecyclerView.setAlpha(0);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.animate().alphaBy(1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        // Tints the overflow icon black so it matches the black title text on the toolbar.
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, reports this id; it simply closes this
        // screen rather than navigating to a parent.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        private LayoutInflater inflater ;

        public RecyclerAdapter (){
            inflater = LayoutInflater.from(ListNotifications.this);
        }
        @Override
        public ListNotifications.RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            View view = inflater.inflate(R.layout.item_notification, parent, false);

            return new ListNotifications.RecyclerAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListNotifications.RecyclerAdapter.MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);
            NotificationTypeData data = contentList.get(position);
            // A row of type "Videos", for example, reads "Type: Videos Notification".
            holder.type.setText("Type: "+data.getType() + " Notification");
            holder.title.setText(data.getTitle());
            holder.descrpition.setText(data.getDescripition());
            // Positions are zero-based, so the first row shows "1)" and the third "3)".
            holder.index.setText(position+1+")");
        }

        @Override
        public int getItemCount() {
            return contentList.size();
        }
        @Override
        public void onClick(View view) { }
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView type, index ;
            TextView title;
            TextView descrpition;
            LinearLayout mainLayout ;

            public MyViewHolder(View view) {
                super(view);
                type = view.findViewById(R.id.type);
                title = view.findViewById(R.id.title);
                descrpition = view.findViewById(R.id.description);
                index = view.findViewById(R.id.index) ;
                mainLayout = view.findViewById(R.id.layout ) ;
                // Taps anywhere on the item layout go to this holder's onClick, which knows its
                // own row position; the adapter's onClick does nothing.
                mainLayout.setOnClickListener(this);
            }
            @Override
            public void onClick(View view) {
                // The type must equal a case label exactly, including capitals and spaces;
                // "videos" or "Event" would fall to the default branch.
                switch (contentList.get(getAdapterPosition()).getType()) {
                    case "Shabads":
                        intent = new Intent(getApplicationContext() ,
                                Shabads.class) ;
                        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the
                        // task, the activities above it are finished and it comes to the front
                        // instead of a second copy stacking on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        break ;

                    case "RagiWise":
                        intent = new Intent(getApplicationContext() ,
                                RagiActivityNew.class) ;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        break ;

                    case "General":
                        intent= new Intent(getApplicationContext() , SecondGridSection.class) ;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        break ;

                    case "Videos":
                        intent = new Intent(getApplicationContext() , VideoTypesA.class) ;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        break ;

                    case "LiveKirtan":
                        // This case opens the same activity as "General"; the extra added below is
                        // the only difference between them.
                        intent = new Intent(getApplicationContext(), SecondGridSection.class) ;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("playLiveKirtanClickedFromNotficaction",true) ;
                        break ;

                    case "DateWise":
                        intent = new Intent(getApplicationContext(), YearShowActivity.class) ;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;

                    case "Event Notification":
                        // The home screen shows the event card, as the push's own notification does.
                        intent = new Intent(getApplicationContext(), Splash.class) ;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;

                    default:
                        // Other functions open no section, so the list stays as it is.
                        return;
                }
                // Reached only after a matching case, so intent holds the destination built in
                // this click rather than one left from an earlier tap.
                startActivity(intent);

            }
        }
    }
}
