/*
 * Lists the distinct dates of the locally stored kirtan recordings for the year passed in the
 * "year" intent extra, newest first, and opens KirtanActivity with the tapped "date". onCreate
 * reads only from the local AppDatabase. printData is the Firebase path: it copies the whole
 * kirtanRecordings/entries node into that database, reads the year back and appends any new dates.
 * Shared preferences gate the flow: a missing FIREBASE_DATABASE_KEY sends the user to
 * YearShowActivity, and the sync menu item clears "content-saved" before going there.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import net.norlato.radiodroid2.R;

public class MonthShowActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    private static final String TAG = "YearShowActivity";
    private GridLayoutManager mGridLayoutManager;
    RecyclerAdapter adapter;
    /**
     * Distinct date strings that back the adapter; a row's position equals its index here, which
     * the click handler relies on when it passes the date on.
     */
    ArrayList<String> dates;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;
    ArrayList<KirtanObject> kirtanList;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ProgressDialog progressDialog;
    AppDatabase localDb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);
        if (sharedPreferences.getString("FIREBASE_DATABASE_KEY", null) == null){
            startActivity(new Intent(MonthShowActivity.this, YearShowActivity.class));
            // finish only schedules the close, so the rest of onCreate still runs and builds the
            // list.
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        // Zero elevation removes the toolbar shadow; the up arrow enabled below is handled by the
        // home case in onOptionsItemSelected.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Select Date");

        recyclerView = findViewById(R.id.recyclerView);
        mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mGridLayoutManager);
        adapter = new RecyclerAdapter();
        dates = new ArrayList<>();
        localDb.getReadableDatabase();
        // Records are read from the local database using the year extra the caller passed; nothing
        // is fetched from Firebase here.
        kirtanList = localDb.getKirtanRecordings(getIntent().getStringExtra("year"));

        // Scanning from the end keeps one entry per date, so dates [A, B, A] become [A, B];
        // contains is a linear search, so the loop is quadratic in the worst case.
        for (int i = kirtanList.size()-1; i >= 0; i--) {
            if (!dates.contains(kirtanList.get(i).getDate()))
                dates.add(kirtanList.get(i).getDate());
        }
        // Sorting before setAdapter means the first bind already shows newest first; because
        // Collections.sort is stable, unparseable dates keep the order this loop gave them.
        sortData();
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;

        public RecyclerAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            // Rows reuse the listyear layout, which provides the titlee and layout views that the
            // holder looks up.
            View view = inflater.inflate(R.layout.listyear, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);
            holder.titlee.setText(dates.get(position));

        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        @Override
        public void onClick(View v) {


        }


        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView titlee;
            LinearLayout layout;

            public MyViewHolder(View itemView) {
                super(itemView);

                titlee = itemView.findViewById(R.id.titlee);
                layout = itemView.findViewById(R.id.layout);
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MonthShowActivity.this, KirtanActivity.class);
                // getPosition() is the tapped row's position, which matches the order of
                // dates as bound.
                intent.putExtra("date", dates.get(getPosition()));
                startActivity(intent);

            }
        }
    }


    public void printData() {
        try {
            kirtanList = new ArrayList<>();
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference().child("kirtanRecordings").child("entries");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait, Getting contents...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The listener stays registered, so every later change to entries repeats the whole
            // copy-and-reload in doYourWorkSnapshot.
            mDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    doYourWorkSnapshot(dataSnapshot);
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Dismissing on cancel keeps the non-cancelable dialog from staying up when
                    // the read is refused.
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "printData: exception due to : " + e.toString());
        }
    }

    private void doYourWorkSnapshot(DataSnapshot dataSnapshot) {
        try {
            kirtanList.clear();
            // All children are converted first; if one throws, the catch skips the inserts and the
            // UI refresh, so nothing from this delivery is stored.
            for (DataSnapshot yearDataSnapshot : dataSnapshot.getChildren()) {
                KirtanObject k = yearDataSnapshot.getValue(KirtanObject.class);
                kirtanList.add(k);
                Log.e(TAG, "onDataChange: saved to db:" + k.getRagiName() + " " + k.getAudioLink());
            }
            // Inserts run from the last child to the first, the reverse of snapshot order.
            for (int i = kirtanList.size()-1; i >= 0; i--) {
                localDb.getWritableDatabase();
                localDb.insertKirtanRecords(kirtanList.get(i));
            }
            localDb.getReadableDatabase();
            // Replaces the Firebase list with what the database holds for the year, so the screen
            // shows stored rows and not only this delivery.
            kirtanList = localDb.getKirtanRecordings(getIntent().getStringExtra("year"));

            // dates is not cleared here. Dates already listed stay, new ones are appended,
            // and sortData is not rerun.
            for (int i = kirtanList.size()-1; i >= 0; i--) {
                if (!dates.contains(kirtanList.get(i).getDate()))
                    dates.add(kirtanList.get(i).getDate());
            }
            // Marks the content as saved; the sync menu item sets it back to false.
            editor.putBoolean("content-saved", true).commit();
            recyclerView.setLayoutManager(mGridLayoutManager);
            // Setting the adapter again makes the RecyclerView rebind every row from the updated
            // dates.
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
        // Inflates menu_kirtan, which supplies the sync item handled below; returning true shows
        // the menu.
        menuInflater.inflate(R.menu.menu_kirtan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.sync:
                // commit writes synchronously, so the cleared flag is stored before
                // YearShowActivity starts and this screen finishes.
                editor.putBoolean("content-saved", false).commit();
                startActivity(new Intent(MonthShowActivity.this, YearShowActivity.class));
                finish();
                break;
        }
        // Returns true for every item, including ones matched by neither case.
        return true;
    }

    // Newest date first; entries that fail to parse sort last
    public void sortData(){
        Collections.sort(dates, new Comparator<String>() {

            @Override
            public int compare(String s, String t1) {
                // A new formatter is made per call; the pattern expects day, month and year
                // numbers separated by dashes.
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    // parse(String) throws on failure and ignores any text after a valid date.
                    // Comparing t1 to s reverses natural order: when s is later, t1.compareTo(s)
                    // is negative and s sorts first.
                    Date date = dateFormat1.parse(s);
                    return dateFormat1.parse(t1)
                            .compareTo(date);
                } catch (ParseException e) {
                    // Prints a stack trace for each failed comparison, so one bad entry can log
                    // many times during a single sort.
                    e.printStackTrace();
                    // Whichever fails to parse goes after the other; two such compare equal.
                    return (dateFormat1.parse(s, new ParsePosition(0)) == null ? 1 : 0)
                            - (dateFormat1.parse(t1, new ParsePosition(0)) == null ? 1 : 0);
                }
            }
        });
    }
}
