/*
 * Lists the videos of one type, given by the "value" intent extra, in a RecyclerView. onCreate
 * sets the download folder path and calls printData. printData runs one Firebase query for entries
 * whose type equals the filter, and doYourWorkSnapshot keeps the matches, reverses them and
 * attaches the inner RecyclerAdapter. The adapter reads the activity's newsList on every bind. A
 * tap on a row opens the player. The row's button opens the downloaded-videos screen or the
 * downloader, depending on whether a file named after the title already exists under
 * ENVIRONMENT_PATH.
 */
package net.norlato.radiodroid2.OrissaApp.videoplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.ArrayList;

import net.norlato.radiodroid2.OrissaApp.VideoView_;
import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.offlinePlay.VideosDownloaded;
import net.norlato.radiodroid2.trydownloading.DownloadTest;

public class VideoTypes extends AppCompatActivity {
    private static final String TAG = "PunjabGK";
    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;
    ArrayList<VideoTypeObject> newsList;
    RecyclerAdapter adapter;
    private LinearLayoutManager mLinearLayoutManager;
    private KProgressHUD hud;
    private RequestManager glide;
    int rowIndex=5;
    String key="";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Overwritten in onCreate by the "value" extra; both the query in printData and the row check
     * in doYourWorkSnapshot compare against it.
     */
    String filterBy="all";
    // folder holding downloaded videos
    public static String ENVIRONMENT_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreateView: called" );
        // The adapter reads the "superUser" flag from these default preferences on every bind.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(VideoTypes.this);
        editor=sharedPreferences.edit();
        String root = Environment.getExternalStorageDirectory()
                .toString();
        // Reassigned on every onCreate because it is static. Rows and clicks build
        // ENVIRONMENT_PATH + "/" + title + ".mp4" from it, so a title "Evening" maps to
        // .../KirtanRecordings/Evening.mp4.
        File myDir = new File(root + "/KirtanRecordings");
        ENVIRONMENT_PATH = myDir.getAbsolutePath();
        setContentView(R.layout.video_types);
        glide=Glide.with(getApplicationContext());
        mRecyclerView=findViewById(R.id.recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        newsList=new ArrayList<>();
        // Created here but attached only in doYourWorkSnapshot, so the list stays blank until the
        // query returns.
        adapter=new RecyclerAdapter();
        // printData shows this HUD, and the query result or its cancellation dismisses it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.2f)
                .setAnimationSpeed(2);
        // VideoTypesA puts the tapped category's value into this extra.
        filterBy=getIntent().getStringExtra("value");
        setTitle(filterBy+" videos");
        Log.e(TAG, "onCreate: filter is : "+filterBy );
        // This is the only call in onCreate that fills newsList.
        printData();
    }
    private void spinnerInit() {

        getArrayOfCats();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart:  called." );
    }

    private RecyclerView mRecyclerView;

    private void scheduleDismiss() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hud.dismiss();
            }
        }, 5000);
    }


    public void getOnlyIdb()
    {
        try {
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference();
            hud.show();
            mDatabase.child("kirtanRecordings").child("videos").child("entries").limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for(DataSnapshot child: snapshot.getChildren()) {
                        VideoTypeObject n = child.getValue(VideoTypeObject.class);
                        Log.e(TAG, "onDataChange: saved to db:"+n.getImage()+" "+n.getTitle()+n.getImage());
                          rowIndex=n.getIdb();
                        Log.e(TAG, "onDataChange: rowindex is : "+rowIndex );
                    }
                    printData();
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }catch (Exception e){}
    }
    public void printData()
    {
        try {
            Log.e(TAG, "printData: called");
            // Cleared first so that a repeated call doesn't append a second copy of rows that were
            // already loaded.
            newsList.clear();
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference();
            hud.show();

            Log.e(TAG, "printData: filter by : "+filterBy );
            // The server filters by ordering on the "type" child and keeping only exact matches of
            // filterBy, capped at the first 13000. A single-value listener fires once and then
            // detaches.
            mDatabase.child("kirtanRecordings").child("videos").child("entries").orderByChild("type").equalTo(filterBy).limitToFirst(13000).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    doYourWorkSnapshot(snapshot);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // On cancellation only the HUD goes away; newsList stays empty and no adapter
                    // is attached.
                    hud.dismiss();
                }
            });
        }catch (Exception e){}
    }



    private void getCategories() {


    }

    /**
     * Builds the final list from the query result and shows it. An exception from any child jumps
     * straight to the catch, which only logs it, so the later steps of the method do not run.
     */
    private void doYourWorkSnapshot(DataSnapshot snapshot) {
        try {
            for (DataSnapshot child : snapshot.getChildren()) {
                VideoTypeObject n = child.getValue(VideoTypeObject.class);
                // Keeps an entry when its type equals filterBy ignoring case, or whenever filterBy
                // is "all". Every kept entry therefore has a non-null type, which onBindViewHolder
                // relies on.
                if(n.getType().equalsIgnoreCase(filterBy))
                    newsList.add(n);
                else if(filterBy.equalsIgnoreCase("all"))
                    newsList.add(n);

                Log.e(TAG, "onDataChange: saved to db:" + n.getTitle() + " " + n.getTitle() + n.getRagiName());

                Log.e(TAG, "doYourWorkSnapshot: key: " + snapshot.getKey());
            }
            // With no matches, a dialog that can't be cancelled is shown, and its OK button
            // finishes the activity. The code below still runs and attaches an empty list behind
            // the dialog.
            if(newsList.size()==0)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(VideoTypes.this).create();
                alertDialog.setMessage("No videos added for "+filterBy);
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();
            }
            // newest entries first
            ArrayList<VideoTypeObject> descendingOrder=new ArrayList<>();
            // Walks from the last index down, so [A, B, C] becomes [C, B, A]. The copy replaces
            // newsList, which the adapter reads directly, so the swap must happen before
            // setAdapter.
            for(int i=newsList.size()-1;i>=0;i--)
                descendingOrder.add(newsList.get(i));
            newsList=descendingOrder;
            hud.dismiss();
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            // Alpha starts at 0, and alphaBy(1.0f) raises it to 1, fading the list in once it has
            // data.
            mRecyclerView.setAlpha(0.0f);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.animate().alphaBy(1.0f);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }catch (Exception e)
        { Log.e(TAG, "doYourWorkSnapshot: exception : "+e.toString()); }

    }
    private void getNext() {
        rowIndex+=2;
        Log.e(TAG, "getNext: , rowindex: "+rowIndex );
        Query query=null;
        if(filterBy!="All")
        {
         query= mDatabase.child("kirtanRecordings").child("videos").child("entries").orderByChild("idb").startAt(rowIndex).orderByKey().equalTo("Any","type").limitToFirst(2);

        }
        else if(filterBy.equals("All")) {
            Log.e(TAG, "printData: working fine getnext");
            query = mDatabase.child("kirtanRecordings").child("videos").child("entries").orderByChild("idb").startAt(rowIndex).limitToFirst(2);

        }

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for(DataSnapshot child: snapshot.getChildren()) {
                    VideoTypeObject n = child.getValue(VideoTypeObject.class);

                    newsList.add(n);
                    Log.e(TAG, "onDataChange: saved to db:"+n.getTitle()+" "+n.getTitle()+n.getImage());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }
    /**
     * Reads the outer newsList field on every call rather than holding its own list, so when
     * doYourWorkSnapshot replaces the field, the adapter sees the new list. Clicks are handled per
     * row by MyViewHolder.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener{
        private LayoutInflater inflater;
        public RecyclerAdapter(){
            inflater= LayoutInflater.from(VideoTypes.this);
        }

        @Override
        public void onClick(View view) {

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            // Inflating with the parent and attachToRoot false applies the RecyclerView's layout
            // params, while the RecyclerView itself adds the view.
            View view=inflater.inflate(R.layout.news_item_by_type,parent,false);
            return new MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: "+position );
            VideoTypeObject current=newsList.get(position);

            holder.title.setText(current.title);
            // Appending "" turns the int into a String, so setText(CharSequence) is called instead
            // of setText(int), which would treat the number as a string resource ID.
            holder.idb.setText(current.getIdb()+"");
             holder.description.setText(current.ragiName);

            holder.date.setText("Video Type: "+current.getType());
            // Even and odd positions get different backgrounds, so neighbouring rows alternate.
            if(position%2==0)
                holder.mainLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
            else
                holder.mainLayout.setBackgroundColor(Color.parseColor("#FAFAFF"));
            // Hides the image when the trimmed string has one character or none, such as "" or "
            // ". The image must be non-null here.
            if(current.getImage().trim().length()>1) {
                glide.load(current.getImage()).asBitmap().into(holder.imageView);
                holder.imageView.setVisibility(View.VISIBLE);
            }
           else
                holder.imageView.setVisibility(View.GONE);
            // Lower-cases the type and shows the button if it contains any of the four listed
            // spellings; for example, "Mukhwak Katha" becomes "mukhwak katha" and matches the
            // first.
            if(current.getType().toLowerCase().contains("mukhwak")||
                    current.getType().toLowerCase().contains("mukhvak")||
                    current.getType().toLowerCase().contains("mukhwaak")||
                    current.getType().toLowerCase().contains("mukhvaak")
            )
                holder.download.setVisibility(View.VISIBLE);
            else
                holder.download.setVisibility(View.GONE);
            // A true "superUser" preference (default false) overrides the check above and shows
            // the button on every row.
            if(sharedPreferences.getBoolean("superUser",false)){
                holder.download.setVisibility(View.VISIBLE);
            }
            // Only rows at a position past any bound before are animated, so scrolling back up
            // does not replay the slide-in.
            setAnimation(holder.itemView, position);

            // This is the same path the click handler checks, so the label matches what a tap will
            // do: "Play offline" opens the downloaded list, and "Download" starts a download.
            File file = new File(ENVIRONMENT_PATH + "/" + newsList.get(position).getTitle()+ ".mp4");

            if(file.exists()){

                holder.download.setText("Play offline");
            }else {
                holder.download.setText("Download");
            }

        }
        /**
         * Starting at -1 lets position 0 animate the first time it is bound.
         */
        private int lastPosition = -1;
        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(VideoTypes.this, android.R.anim.slide_in_left);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }

        /**
         * Listens on the image, the whole row layout and the download button, and onClick tells
         * them apart by view ID.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView title,date,description,idb;
            ImageView imageView;
            LinearLayout mainLayout;
            Button download;
            public MyViewHolder(View itemView) {
                super(itemView);
                title=itemView.findViewById(R.id.title);
                date=itemView.findViewById(R.id.date);
                idb=itemView.findViewById(R.id.idb);
                description=itemView.findViewById(R.id.description);
                imageView=itemView.findViewById(R.id.imageView);
                download=itemView.findViewById(R.id.download);
                mainLayout=itemView.findViewById(R.id.layout);
                imageView.setOnClickListener(this);
                mainLayout.setOnClickListener(this);
                download.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                int id = view.getId();
                // The image and the row both open VideoView_ with the entry's URL and title.
                // getAdapterPosition is read at tap time, so it refers to the entry currently in
                // that row.
                if (id == R.id.imageView || id == R.id.layout) {
                    Intent intent = new Intent(VideoTypes.this, VideoView_.class);
                    intent.putExtra("url", newsList.get(getAdapterPosition()).getVideoUrl());
                    intent.putExtra("videoName", newsList.get(getAdapterPosition()).getTitle());
                    startActivity(intent);
                } else if (id == R.id.download) {

                    // Built the same way as in onBindViewHolder. A missing file sends DownloadTest
                    // the URL, the name title + ".mp4" (so title "X" is saved as "X.mp4"), the
                    // image and ragiName.
                    File file = new File(ENVIRONMENT_PATH + "/" + newsList.get(getAdapterPosition()).getTitle() + ".mp4");

                    if (file.exists()) {
                        Intent intent = new Intent(VideoTypes.this, VideosDownloaded.class);
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(VideoTypes.this, DownloadTest.class);
                        intent.putExtra("isVideoDownloaded", true);
                        intent.putExtra("URL_TO_DOWNLOAD", newsList.get(getAdapterPosition()).getVideoUrl());
                        intent.putExtra("NAME_FILE", newsList.get(getAdapterPosition()).getTitle() + ".mp4");
                        intent.putExtra("ragi_image", newsList.get(getAdapterPosition()).getImage());
                        intent.putExtra("ragi_name", newsList.get(getAdapterPosition()).getRagiName());
                        // FLAG_ACTIVITY_NEW_TASK starts DownloadTest in a new task unless a task
                        // with its affinity already exists.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    public void getArrayOfCats()
    {
        try {
            ArrayList<CategoryGK> categories = new ArrayList<>();
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference();
            hud.show();
            mDatabase.child("kirtanRecordings").child("videos").child("categories").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            CategoryGK n = child.getValue(CategoryGK.class);
                            categories.add(n);
                            Log.e(TAG, "onDataChange: saved to db:" + n.getValue());
                            Log.e(TAG, "doYourWorkSnapshot: key: " + snapshot.getKey());
                        }
                        hud.dismiss();
                        String[] arrayOfCats1;
                        arrayOfCats1=new String[categories.size()];
                        for(int i=0;i<categories.size();i++)
                            arrayOfCats1[i]=categories.get(i).getValue();
                        ArrayAdapter<String> ad = new ArrayAdapter(VideoTypes.this, R.layout.spinner_item_text, arrayOfCats1);
                        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    }catch (Exception e){
                        Log.e(TAG, "doYourWorkSnapshot: exception : "+e.toString());
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }catch (Exception e){}
    }
}
