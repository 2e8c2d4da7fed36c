/*
 * Home screen activity. onCreate builds a two-column grid of six menu tiles, sets the heading
 * font, opens the local database, asks for storage permission and starts listening for
 * download-pin credentials in Firebase. A tap on a tile is routed by the tile's title text to a
 * method that starts another activity; the downloaded-videos screen also needs the storage
 * permission. The pin loaded by getCred and snapshotPin is what fillPin compares against, and
 * fillPin opens on every fifth call to superUser. A stored event banner is shown once, and sync
 * clears the local table and restarts this activity.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.norlato.radiodroid2.ActivityMain;
import net.norlato.radiodroid2.DonateServer;
import net.norlato.radiodroid2.OrissaApp.videoplay.VideoTypesA;
import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.notifs.ListNotifications;
import net.norlato.radiodroid2.offlinePlay.Activity.SplashScreen;
import net.norlato.radiodroid2.offlinePlay.VideosDownloaded;

public class Splash extends AppCompatActivity {

    // bound by Splash$$ViewBinder
    TextView heading;
    /**
     * Last text typed into the pin dialog, set by the Submit handler in fillPin.
     */
    String pin;
    AppDatabase localDb;
    /**
     * Holds the keys superUser, content-saved, CredPin and eventImage/eventTitle/eventDesc. Writes
     * go through editor, using commit for the flags and apply for clearing the banner.
     */
    SharedPreferences sharedPreferences ;
    SharedPreferences.Editor editor ;
    RecyclerView recyclerView;
    private GridLayoutManager mGridLayoutManager;
    RecyclerAdapter adapter;
    Typeface gurbaniakharTypeFace;
    /**
     * Distinct recording dates. The list is created lazily in doYourWorkSnapshot and kept across
     * snapshots, so dates from earlier snapshots stay in it.
     */
    ArrayList<String> dates;
    /**
     * Tile data for the grid. Each title is also the key matched in MyViewHolder.onClick, so
     * renaming a tile means changing the matching case there too.
     */
    ArrayList<MainObjects> itemsList;
    private static final String TAG = "splash";
    FirebaseDatabase firebaseDatabase;
    /**
     * Holds whichever reference getCred or printData set most recently; onDestroy removes
     * credListener from it.
     */
    DatabaseReference mDatabase;
    ValueEventListener credListener;   // removed at destroy
    ArrayList<KirtanObject> kirtanList;
    ArrayList<CredForDownloading> creds;   // downloading pin credentials
    ProgressDialog progressDialog;
    /**
     * Tap counter for superUser. It starts at 1, so the fifth tap is the first one that opens the
     * pin dialog.
     */
    int tapped=1;
    Button donate;
    private static final int STORAGE_CODE = 1011;    // permission request for downloaded videos
    private static final int STARTUP_STORAGE_CODE = 1012;    // permission request at startup

    // bound by Splash$$ViewBinder
    LinearLayout eventLayout;
    ImageView eventImage;
    TextView eventTitle;
    TextView eventDesc;

    /**
     * Created only when an event banner is shown.
     */
    private RequestManager glide;
    Button downs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {

            // Binding has to run after setContentView so the activity_splash views exist when
            // Splash$$ViewBinder looks them up.
            ButterKnife.bind(this);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPreferences.edit();
            donate = findViewById(R.id.donate);

            Calendar cal = Calendar.getInstance();
            // The day of the month is only logged.
            int date = cal.get(Calendar.DATE);
            Log.e(TAG, "onCreate: ddd:" + date);

            Date now = new Date();
            long nowMillis = now.getTime();
            if (nowMillis > 1651840306685L) {   // donate button is shown only after this moment
                donate.setVisibility(View.VISIBLE);
            } else {
                donate.setVisibility(View.GONE);
            }


            recyclerView = findViewById(R.id.recyclerView);
            // Two tiles per row, so the six items fill three rows.
            mGridLayoutManager = new GridLayoutManager(getApplicationContext(),2);
            recyclerView.setLayoutManager(mGridLayoutManager);
            adapter = new RecyclerAdapter();
            recyclerView.setLayoutManager(mGridLayoutManager);


            // The order of adding is the order shown in the grid. A title with no matching case in
            // MyViewHolder.onClick gives a tile that does nothing when tapped.
            itemsList = new ArrayList<>();
            itemsList.add(new MainObjects("Audio Recordings", R.drawable.ragis));
            itemsList.add(new MainObjects("Video Recordings", R.drawable.dates_ragis));
            itemsList.add(new MainObjects("Downloaded Videos", R.drawable.harmandirsahib));
            itemsList.add(new MainObjects("Live Kirtan", R.drawable.harmandirsahib));
            itemsList.add(new MainObjects("Downloaded Audios", R.drawable.ragis));
            itemsList.add(new MainObjects("Share App", R.drawable.ic_share_24dp));

            // itemsList must be filled before the adapter lays out rows, because getItemCount and
            // onBindViewHolder read it directly.
            recyclerView.setAdapter(adapter);

            // Firebase is initialised before the topic subscription and before getCred touches the
            // database.
            FirebaseApp.initializeApp(this);
            FirebaseMessaging.getInstance().subscribeToTopic("kirtanRecs");

            // The heading text below is displayed in this asset font.
            gurbaniakharTypeFace = Typeface.createFromAsset(getAssets(), "fonts/gurbaniakhar_heavy.ttf");
            heading.setText("mukiq Bugiq jugiq qyrI syvw");
            heading.setTypeface(gurbaniakharTypeFace);

            // Opens the local file ApplicationNew1.db at AppConstants.DB_VERSION; sync opens the
            // same file name to clear it.
            localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);
            localDb.getWritableDatabase();

            // Super-user access is reset on every start. Only a matching pin in fillPin sets it
            // back to true.
            editor.putBoolean("superUser", false).commit();

            Toast.makeText(this, "Press sync now to get newly added contents.", Toast.LENGTH_SHORT).show();

            // On API 23 and above, storage is requested at startup under STARTUP_STORAGE_CODE. Its
            // result goes to the default branch of onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STARTUP_STORAGE_CODE);
            }

            // Starts the live listener that fills creds. fillPin can only match a pin after this
            // listener has delivered data.
            getCred();

            // The banner appears only if an image URL is stored. Title and description are shown
            // alongside it but do not decide anything.
            String image = sharedPreferences.getString("eventImage", null);
            String title = sharedPreferences.getString("eventTitle", null);
            String desc = sharedPreferences.getString("eventDesc", null);

            if (image != null) {
                glide = Glide.with(this);
                eventLayout.setVisibility(View.VISIBLE);
                glide.load(image).into(eventImage);
                eventTitle.setText(title);
                eventDesc.setText(desc);
                // Removing the image key means the banner shows on this launch only. Title and
                // description stay stored, but they are ignored while no image is stored.
                editor.putString("eventImage", null).apply();
                new AppConstants().showToast(getApplicationContext(), "Click to view..");
                eventImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the image URL to whatever app handles ACTION_VIEW for it. NEW_TASK
                        // is set on the intent.
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(image));
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }
                });
            } else {
                eventLayout.setVisibility(View.GONE);

            }
        }
        catch (Exception e){
            // Any failure during setup ends onCreate at that point. Later steps such as getCred or
            // the banner then do not run, and only the toast reports the error.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();

            Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Attaches a listener to kirtanRecordings/entries and shows a non-cancelable progress dialog
     * until data or a cancellation arrives. The listener stays registered, so every later change
     * in that node runs doYourWorkSnapshot again.
     */
    public void printData(){
        try {
            kirtanList = new ArrayList<>();
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference().child("kirtanRecordings").child("entries");
            progressDialog = new ProgressDialog(Splash.this);
            progressDialog.setMessage("Please wait, Getting contents...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            mDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    doYourWorkSnapshot(dataSnapshot);
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    progressDialog.dismiss();
                }
            });
        }
        catch (Exception e){
            Log.e(TAG, "printData: exception due to : " +e.toString() );
        }

    }

    /**
     * Copies each child of the snapshot into the local database. It then reloads kirtanList from
     * the database for the year intent extra and adds new dates to dates. On success content-saved
     * becomes true; any exception is only logged, and later steps are skipped.
     */
    private void doYourWorkSnapshot(DataSnapshot dataSnapshot) {
        try {
            kirtanList.clear();
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                KirtanObject object = postSnapshot.getValue(KirtanObject.class);
                kirtanList.add(object);
                localDb.insertKirtanRecords(object);
                Log.e(TAG, "onDataChange: saved to db:" + object.getRagiName() + " " + object.getAudioLink());

            }
            // The list just built from Firebase is replaced by the database query result, so from
            // here on kirtanList reflects the stored rows for the given year, not only this
            // snapshot.
            kirtanList = localDb.getKirtanRecordings(getIntent().getStringExtra("year"));
            if (dates == null) {
                dates = new ArrayList<>();
            }
            // collect distinct dates
            for (int i = 0; i < kirtanList.size(); i++) {
                // contains keeps first-seen order. For example, the dates A, A, B give [A, B], and
                // a later snapshot with B, C adds only C.
                if (!dates.contains( kirtanList.get(i).getDate())) {
                    dates.add(kirtanList.get(i).getDate());
                }
            }
            editor.putBoolean("content-saved", true).commit();
            progressDialog.dismiss();
        }
        catch (Exception e){
            Log.e(TAG, "doYourWorkSnapshot: exception : " +e.toString() );
        }
    }
    /**
     * Opens SecondGridSection; it is reached from the Audio Recordings tile.
     */
    public  void skip()  {
       startActivity( new Intent(this,  SecondGridSection.class));


        }

    /**
     * Detaches the credential listener and resets content-saved to false, so the next run treats
     * content as not yet saved. Any exception here is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (credListener != null) {
                mDatabase.removeEventListener(credListener);
            }
            editor.putBoolean("content-saved", false).commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reached from the Video Recordings tile.
     */
    public  void videos(){
        startActivity(new Intent(this, VideoTypesA.class));
    }
    /**
     * Reached from the Downloaded Audios tile; it opens the offline SplashScreen.
     */
    public  void audios_downloaded(){
        Intent intent = new Intent(this, SplashScreen.class);
        startActivity(intent);
    }
    /**
     * Opens VideosDownloaded directly below API 23 or when storage is already granted. Otherwise
     * it requests the permission under STORAGE_CODE, and onRequestPermissionsResult opens the
     * screen once the permission is granted.
     */
    public  void videos_downloaded(){
        Intent intent = new Intent(this, VideosDownloaded.class);

        // -----------  runtime permission feature -----------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isStorageGranted(getApplicationContext())) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_CODE);
            }
            else {
                startActivity(intent);
            }
        }
        else {
            startActivity(intent);
        }
    }

    /**
     * Only STORAGE_CODE is handled here; STARTUP_STORAGE_CODE and every other code go to super. If
     * grantResults is empty, neither branch runs and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Splash.this, VideosDownloaded.class);
                    startActivity(intent);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "You need to grant the requested permission to access this feature.", Toast.LENGTH_SHORT).show();
                    // While the system still offers a rationale, the request is repeated at once.
                    // When it returns false, no further request is made from this path.
                    boolean showRationale = shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE );
                    if (! showRationale) {
                        // user also CHECKED "never ask again"

                        Log.e(TAG, "onRequestPermissionsResult: READ_CONTACTS DENIED" );
                    } else {
                        // user did NOT check "never ask again"
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_CODE);
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Checks WRITE_EXTERNAL_STORAGE for the given context. It is called only from the API 23+
     * branch of videos_downloaded.
     */
    private boolean isStorageGranted(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }




    /**
     * Grid adapter over the outer itemsList. Each row inflates grid_item, and taps on a tile are
     * handled in MyViewHolder.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;

        public RecyclerAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View itemView = inflater.inflate(R.layout.grid_item, viewGroup, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);

            // position indexes itemsList directly, so the tiles appear in the order they were
            // added in onCreate.
            holder.titlee.setText(itemsList.get(position).getTitle());
            holder.icon.setImageResource(itemsList.get(position).getIcon());

        }


        @Override
        public int getItemCount() {
            // Always six here, matching the items added in onCreate.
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
                // The whole tile layout is the click target, not just the icon or the title.
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Dispatch is by exact title string, so a tile whose title matches no case is
                // ignored without any message.
                switch (itemsList.get(getPosition()).getTitle()) {
                    case "Audio Recordings":
                        skip();
                        break;

                    case "Share App": {
                        // Builds a plain-text share message containing the store link and lets the
                        // user choose the sending app from a chooser.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Kirtan Recordings App");
                        String text = "Harmandir Sahib Kirtan Recordings ";
                        text = text + "\n\n  Install App from Google Play Store : https://play.google.com/store/apps/details?id=com.example.musicapp";
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(sendIntent, "Share App using"));
                    }
                    break;
                    case "Downloaded Videos":
                        videos_downloaded();
                        break;
                    case "Downloaded Audios":
                        audios_downloaded();
                        break;
                    case "Video Recordings":
                        videos();
                        break;
                    case "Live Kirtan": {
                        // Live Kirtan opens ActivityMain.
                        startActivity(new Intent(Splash.this, ActivityMain.class));
                    }
                    break;
                    case "Feedback":
                        String mailto = "mailto:"+ Uri.encode("feedback@mail.example") + "?subject=" +  Uri.encode("Your Feedback to "+"Live Kirtan Recordings App") +"&body="+ Uri.encode("explain Feedback.");
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse(mailto));
                        startActivity(Intent.createChooser(emailIntent, "Send mail"));
                        break;
                }


            }

        }


    }


    /**
     * A tile's label together with its drawable resource id; the label also serves as the click
     * key in MyViewHolder.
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

    // for superuser

    public  void superUser (View view){

            // every fifth tap opens the pin dialog
            if (tapped % 5 == 0) {
                // tapped is checked before it is incremented. Taps one to four see the values 1 to
                // 4, the fifth sees 5 and opens the dialog, and after that the tenth, fifteenth
                // and so on.
                fillPin();
            }
            tapped++;

    }

    /**
     * Recreates creds as an empty list and registers credListener on DownloadingPin/credentials.
     * The listener is kept in a field so onDestroy can remove it. Cancellation and exceptions are
     * ignored.
     */
    public void getCred(){
        try {
            creds = new ArrayList<>();
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference().child("DownloadingPin").child("credentials");


            mDatabase.addValueEventListener(credListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    snapshotPin(dataSnapshot);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        catch (Exception e){

        }
    }

    /**
     * Appends every credential child to creds and stores the pin of the first entry under CredPin.
     * creds is not cleared between snapshots, so index 0 stays the first entry loaded since
     * getCred. With no children, get(0) throws, the catch only logs, and CredPin keeps its old
     * value.
     */
    private void snapshotPin(DataSnapshot dataSnapshot) {
        try {
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                CredForDownloading object = postSnapshot.getValue(CredForDownloading.class);
                creds.add(object);
            }

            editor.putString("CredPin", creds.get(0).getPin()).commit();

            Log.e(TAG, "doYourWorkSnapshot: cred pin loaded");
        }
        catch (Exception e){
            Log.e(TAG, "doYourWorkSnapshot: exception : " +e.toString() );
        }
    }


    /**
     * Shows a non-cancelable dialog with one text field, so only Submit closes it. Submit compares
     * the text with creds.get(0).getPin() and sets superUser to true on a match. If creds is still
     * empty because no snapshot has arrived yet, every entry counts as wrong.
     */
    public void fillPin(){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Input pin to become super user");
            alert.setMessage("Enter Pin");
            alert.setCancelable(false);
            final EditText input = new EditText(this);
            //Layout defined below for password dialog
            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            alert.setView(input);
            alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    pin = input.getText().toString();

                    if (!creds.isEmpty() && pin.equals(creds.get(0).getPin())) {
                        editor.putBoolean("superUser", true).commit();
                        Toast toast = Toast.makeText(Splash.this, "☺Downloading access granted.\uD83D\uDC4D\uD83D\uDC4D", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(Splash.this,"Wrong pin.\uD83D\uDC4E", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });

            alert.show();
    }
    /**
     * The View parameter lets this method and the handlers below serve as click callbacks.
     */
    public  void viewNotifications (View view){
        Intent intent = new Intent(this, ListNotifications.class);
        startActivity(intent);
    }
    public  void donate (View view){
        Intent intent = new Intent(this, DonateServer.class);
        startActivity(intent);
    }
    public  void close (View view){
        // Hides the banner for this screen only; the stored image key was already cleared in
        // onCreate.
        eventLayout.setVisibility(View.GONE);
    }

    /**
     * Deletes the local table through a fresh AppDatabase on the same file and marks the content
     * as unsaved. It then starts a new Splash and finishes this one, so onCreate runs again: the
     * grid is rebuilt and credentials are reloaded.
     */
    public  void sync (View view){
        try {
            AppDatabase localDb2 = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);
            localDb2.getWritableDatabase();
            localDb2.deleteTable();
            editor.putBoolean("content-saved", false).commit();
            startActivity(new Intent(Splash.this,Splash.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
