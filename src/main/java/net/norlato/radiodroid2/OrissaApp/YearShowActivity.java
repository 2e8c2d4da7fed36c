/*
 * Shows a one-column list of years, after first copying kirtan entries from Firebase into the
 * local AppDatabase. onCreate calls printData only when a connection exists. printData opens a
 * value listener on kirtanRecordings/entries, resuming from the key saved in preferences, and
 * passes each snapshot to doYourWorkSnapshot. That method records the newest key and hands the
 * entries to a saveTask, which inserts them off the main thread, fills years on its first run and
 * attaches the adapter. Tapping a row opens MonthShowActivity for that year, asking first for
 * storage write permission on Android M and later, with CLICKED_POSITION carrying the row across
 * the request.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;

import net.norlato.radiodroid2.R;

public class YearShowActivity extends AppCompatActivity {
    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult handles
     * only this code itself and passes any other code to the superclass.
     */
    private static final int STORAGE_CODE = 1011;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    ArrayList<String> years;
    RecyclerAdapter adapter;
    AppDatabase localDb;
    /**
     * Holds the last tapped row in a field because, after a permission request, the year is opened
     * later from onRequestPermissionsResult rather than from the click.
     */
    private int CLICKED_POSITION = 0;
    private static final String TAG = "YearShowActivity";
    private GridLayoutManager mGridLayoutManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ArrayList<KirtanObject> kirtanList;
    // The query printData listens to and its listener, removed in onDestroy.
    Query newQuery;
    ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        // Local store that saveTask fills; the file name and AppConstants.DB_VERSION are passed
        // straight to AppDatabase's constructor.
        localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        setTitle("Select Year");
        recyclerView = findViewById(R.id.recyclerView);
        // A span count of 1 makes the grid a single vertical column, one year per row.
        mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mGridLayoutManager);
        adapter = new RecyclerAdapter();
        // Starts empty; the first saveTask adds the entries, and the adapter reads this same list
        // once attached.
        years = new ArrayList<>();

        // Without a connection no query runs and no adapter is attached, so the list stays empty
        // until the screen is created again.
        if (new AppConstants().checkConnection(this)) {
            printData();
        } else {
            new AppConstants().showToast(this, "Please connect to the internet.");
        }
        // getString throws ClassCastException if "LAST_UID" holds a value that is not a String;
        // the try keeps that from ending onCreate.
        try {
            Log.e(TAG, "onCreate: last uuid i s: " + sharedPreferences.getString("LAST_UID", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each string in years to one inflated listyear row; the item count follows
     * years.size(), so the list shows whatever years holds when it is laid out.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;

        public RecyclerAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @NonNull
        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            View view = inflater.inflate(R.layout.listyear, parent, false);
            return new RecyclerAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerAdapter.MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);

            holder.titlee.setText(years.get(position));
        }

        @Override
        public int getItemCount() {
            return years.size();
        }

        @Override
        public void onClick(View view) {

        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView titlee;
            LinearLayout layout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                titlee = itemView.findViewById(R.id.titlee);
                layout = itemView.findViewById(R.id.layout);
                // Clicks come from the inner layout view, not from the whole itemView.
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Below Android M, storage permission is granted at install, so the year opens at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isStorageGranted(getApplicationContext())) {
                        // Saved before the request because the answer arrives later, in
                        // onRequestPermissionsResult, which reads this field.
                        CLICKED_POSITION = getPosition();
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_CODE);
                    } else {

                        CLICKED_POSITION = getPosition();
                        startActivityThis(CLICKED_POSITION);
                    }
                } else {

                    CLICKED_POSITION = getPosition();
                    startActivityThis(CLICKED_POSITION);

                }
            }
        }
    }

    public void printData() {
        try {
            kirtanList = new ArrayList<>();
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference();
            // With no saved key the whole entries node is read. Otherwise keys are ordered and
            // reading starts at the saved key; startAt is inclusive, so the entry with that key is
            // delivered again along with every later one.
            if (sharedPreferences.getString("FIREBASE_DATABASE_KEY", null) == null) {
                newQuery = mDatabase.child("kirtanRecordings").child("entries");
            } else {
                newQuery = mDatabase.child("kirtanRecordings").child("entries").orderByKey().startAt(sharedPreferences.getString("FIREBASE_DATABASE_KEY", ""));
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait, Getting contents...");
            // Because it is not cancelable, the dialog stays up until a saveTask's onPostExecute
            // or onCancelled dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // A value listener stays attached until onDestroy. onDataChange runs again on every
            // change under the query, and each run builds a new kirtanList.
            newQuery.addValueEventListener(listener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    doYourWorkSnapshot(dataSnapshot);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // On a cancelled or refused read only the dialog is dismissed; no task runs
                    // and no adapter is attached.
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "printData: exception due to : " + e.toString());
        }
    }

    /**
     * Turns one snapshot into KirtanObjects. A child whose conversion throws is logged and
     * skipped, and its key is not recorded.
     */
    private void doYourWorkSnapshot(DataSnapshot dataSnapshot) {
        // A new list, as an earlier task may still be inserting from the last one.
        kirtanList = new ArrayList<>();
        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
            KirtanObject post = null;
            try {
                post = postSnapshot.getValue(KirtanObject.class);
                kirtanList.add(post);
                localDb.getWritableDatabase();
                Log.e(TAG, "onDataChange: saved to db:" + post.getRagiName() + " " + post.getAudioLink());
                // Each child overwrites the pending key, so after the loop it holds the last
                // child's key: for children "a", "b", "c" it is "c", and printData starts from it
                // on the next launch.
                editor.putString("FIREBASE_DATABASE_KEY", postSnapshot.getKey());
            } catch (Exception e) {
                Log.e(TAG, "doYourWorkSnapshot: exception : " + e.toString());
            }
        }
        // One synchronous commit per snapshot rather than one per child.
        editor.commit();
        localDb.getReadableDatabase();
        // A new task per snapshot; it takes the list just built.
        new saveTask().execute();
    }

    /**
     * Inserts one snapshot's entries into localDb on a background thread, then shows the list on
     * the main thread.
     */
    class saveTask extends AsyncTask<String, String, String> {
        // The entries of the snapshot that started this task.
        private final ArrayList<KirtanObject> entries = kirtanList;

        @Override
        protected String doInBackground(String... strings) {
            for (int i = 0; i < entries.size(); i++) {
                KirtanObject kirtanObject = null;
                try {
                    kirtanObject = entries.get(i);
                    // A failed insert is logged for that entry only, so the rest of the batch is
                    // still inserted.
                    localDb.insertKirtanRecords(kirtanObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "doInBackground: error due to : " + e.toString());
                }
                // Each entry's date goes to onProgressUpdate, which runs on the main thread and
                // shows it in the dialog.
                publishProgress(kirtanObject.date);
            }
            // Written on the worker thread, by the first task only. The adapter reads it only after
            // onPostExecute attaches it.
            if (years.isEmpty()) {
                // The years come from fixed values rather than from the entries: "2021" followed
                // by the current calendar year, so in 2024 the list shows "2021" and "2024".
                years.add("2021");
                years.add(Calendar.getInstance().get(Calendar.YEAR)+"");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage("Getting Hazris: " + values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Attaching the adapter here, after doInBackground, is what first makes the rows
            // appear; later tasks attach the same adapter again.
            recyclerView.setLayoutManager(mGridLayoutManager);
            recyclerView.setAdapter(adapter);
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_kirtan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Clears "content-saved", starts a fresh copy of this screen and finishes this one, whose
        // onDestroy removes the listener; the new copy queries again from the saved key.
        if (item.getItemId() == R.id.sync) {
            editor.putBoolean("content-saved", false).commit();
            startActivity(new Intent(YearShowActivity.this, YearShowActivity.class));
            finish();
        }
        // Every item counts as handled, including items other than sync.
        return true;
    }

    private boolean isStorageGranted(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_CODE: {
                // When permission is granted, opens the year saved in CLICKED_POSITION. An empty
                // grantResults, as when the request is interrupted, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityThis(CLICKED_POSITION);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "You need to grant the requested permission to access this feature.", Toast.LENGTH_SHORT).show();
                    // On denial, the toast, the settings dialog and, when the system still allows
                    // a rationale, a repeated request all happen together.
                    showPopDialog();
                    boolean shouldProvideRationale =
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (shouldProvideRationale) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_CODE);
                    } else {
                        Log.e(TAG, "onRequestPermissionsResult: READ_CONTACTS DENIED");
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showPopDialog() {
        // OK opens the app's settings page through openSettings; No only closes the dialog.
        new AlertDialog.Builder(YearShowActivity.this)
                .setMessage("Please enable storage permission to continue")
                .setCancelable(true).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings();
            }
        }).setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * The position indexes years, so it must come from the list the adapter is showing.
     */
    private void startActivityThis(int CLICKED_POSITION) {
        Intent intent = new Intent(this, MonthShowActivity.class);
        intent.putExtra("year", years.get(CLICKED_POSITION));
        startActivity(intent);
    }

    public void openSettings() {
        // Opens the system details page for this app's package in a new task, kept out of history
        // and the recents list.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Removes the value listener, and clears "content-saved" whenever the screen is destroyed, the
     * same as the sync action does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            newQuery.removeEventListener(listener);
        }
        try {
            editor.putBoolean("content-saved", false).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
