/*
 * Another form of the year screen that reads kirtan entries from Firebase starting at a fixed key,
 * with no connection check and no resume from preferences. Each snapshot is handled on the main
 * thread: every entry is inserted into the local AppDatabase, all stored records are read back,
 * and the year part of each record's date is added to years before the adapter is attached. Year
 * taps, the storage permission flow and the settings dialog work as in YearShowActivity, with
 * CLICKED_POSITION carrying the tapped row across a permission request. The sync item opens
 * YearShowActivity, not this class.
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

import net.norlato.radiodroid2.R;

public class YearShowActivityTest extends AppCompatActivity {
    private static final String LAST_UID = "30-09-2019__06:55-08:00";
    private static final int STORAGE_CODE = 1011;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    ArrayList<String> years;
    RecyclerAdapter adapter;
    AppDatabase localDb;
    /**
     * Last tapped row; onRequestPermissionsResult reads it to open that year once permission is
     * granted.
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
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        setTitle("Select Year");
        recyclerView = findViewById(R.id.recyclerView);
        // A span count of 1 gives one year per row.
        mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mGridLayoutManager);
        adapter = new RecyclerAdapter();
        // Filled only by doYourWorkSnapshot and never cleared, so later snapshots can only add
        // years.
        years = new ArrayList<>();
        // Called with no connection check; since the dialog is not cancelable, it stays up until
        // onDataChange or onCancelled runs.
        printData();
    }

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
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isStorageGranted(getApplicationContext())) {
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
            // Keys are ordered and reading starts at this fixed key; startAt is inclusive, so that
            // entry and every later one are returned on each change.
            newQuery = mDatabase.child("kirtanRecordings").child("entries").orderByKey().startAt("-Lpv1D4atqIHTBtn6Bqk");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait, Getting contents...");
            // Not cancelable; only the listener callbacks dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            newQuery.addValueEventListener(listener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    doYourWorkSnapshot(dataSnapshot);
                    // Dismissing here too covers the case where doYourWorkSnapshot throws before
                    // reaching its own dismiss.
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "printData: exception due to : " + e.toString());
        }
    }

    /**
     * Everything runs inside one try on the main thread, so the first failing child stops the
     * loop: later children are not inserted, years is not updated and the adapter is not attached
     * for that snapshot.
     */
    private void doYourWorkSnapshot(DataSnapshot dataSnapshot) {
        try {
            // The list is reused and cleared, then replaced below by the database read.
            kirtanList.clear();
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                KirtanObject post = postSnapshot.getValue(KirtanObject.class);
                kirtanList.add(post);
                localDb.getWritableDatabase();
                // Each entry is inserted at once, before the next child is converted.
                localDb.insertKirtanRecords(post);
                Log.e(TAG, "onDataChange: saved to db:" + post.getDate() + " " + post.getDate() + " and key is : " + postSnapshot.getKey());
            }
            localDb.getReadableDatabase();
            // From here the list holds what getKirtanRecordings("") returns from the local store,
            // not the snapshot, so years also reflects records saved earlier.
            kirtanList = localDb.getKirtanRecordings("");
            for (int i = 0; i < kirtanList.size(); i++) {
                // The year is the third dash-separated part of the date: "05-03-2020" splits into
                // "05", "03" and "2020", and "2020" is added. The contains check keeps each year
                // once, in first-seen order. A date with fewer than three parts throws and ends
                // the handling of this snapshot.
                if (!years.contains(kirtanList.get(i).getDate().split("-")[2])) {
                    years.add(kirtanList.get(i).getDate().split("-")[2]);
                }
            }
            // The adapter is attached only after years is filled.
            recyclerView.setLayoutManager(mGridLayoutManager);
            recyclerView.setAdapter(adapter);
            progressDialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "doYourWorkSnapshot: exception : " + e.toString());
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
        if (item.getItemId() == R.id.sync) {
            editor.putBoolean("content-saved", false).commit();
            // Clears "content-saved" and hands over to YearShowActivity, not to this class; finish
            // then leads to onDestroy here.
            startActivity(new Intent(YearShowActivityTest.this, YearShowActivity.class));
            finish();
        }
        return true;
    }

    private boolean isStorageGranted(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_CODE: {
                // When permission is granted, opens the saved row's year. Denial shows a toast and
                // the settings dialog, and asks again when a rationale is allowed. An empty result
                // does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityThis(CLICKED_POSITION);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "You need to grant the requested permission to access this feature.", Toast.LENGTH_SHORT).show();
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
        // OK leads to openSettings; No only closes the dialog.
        new AlertDialog.Builder(YearShowActivityTest.this)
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
     * Sends the string at the given position of years to MonthShowActivity as the "year" extra, so
     * the position must lie within years.
     */
    private void startActivityThis(int CLICKED_POSITION) {
        Intent intent = new Intent(this, MonthShowActivity.class);
        intent.putExtra("year", years.get(CLICKED_POSITION));
        startActivity(intent);
    }

    public void openSettings() {
        // Opens the app details settings for this package in a new task, kept out of history and
        // recents.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the value listener so no snapshot is handled after the screen is gone; listener
        // stays null only if printData threw before attaching it.
        if (listener != null) {
            newQuery.removeEventListener(listener);
        }
        try {
            // "content-saved" is cleared on every destroy, as the sync action also does.
            editor.putBoolean("content-saved", false).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
