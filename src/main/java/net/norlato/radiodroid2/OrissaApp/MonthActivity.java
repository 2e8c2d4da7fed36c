/*
 * Shows a fixed list of six date labels in a single-column RecyclerView, and tapping a row opens
 * another MonthActivity. Separately, printData subscribes to the kirtanRecordings/entries node in
 * Firebase. Each delivery goes through doYourWorkSnapshot, which turns every child into a
 * KirtanObject, keeps it in kirtanList and inserts it into the local AppDatabase, then marks the
 * import done in shared preferences. printData must run first, because it creates the kirtanList
 * and progressDialog that doYourWorkSnapshot uses, and onCreate must already have run so that
 * editor and localDb exist.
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

import java.util.ArrayList;

import net.norlato.radiodroid2.R;

public class MonthActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    private static final String TAG = "Month";
    private GridLayoutManager mGridLayoutManager;
    RecyclerAdapter adapter;
    /**
     * Rows shown by the adapter, read by index at bind time; the list is filled before setAdapter,
     * so the first layout already sees every entry.
     */
    ArrayList<DateObject> dateObjectArrayList;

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

        setContentView(R.layout.activity_month);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        // MonthShowActivity opens the same file name, so records inserted here are the ones that
        // screen reads back.
        localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        // Tints the overflow menu icon black so it matches the title colour set just above.
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        setTitle("Dates Select");
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerView);
        // A span count of 1 makes the grid behave as a vertical one-column list.
        mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mGridLayoutManager);
        adapter = new RecyclerAdapter();

        dateObjectArrayList = new ArrayList<>();

        dateObjectArrayList.add(new DateObject("1 July 2019"));
        dateObjectArrayList.add(new DateObject("2 July 2019"));
        dateObjectArrayList.add(new DateObject("3 July 2019"));
        dateObjectArrayList.add(new DateObject("4 July 2019"));
        dateObjectArrayList.add(new DateObject("5 July 2019"));
        dateObjectArrayList.add(new DateObject("6 July 2019"));

        recyclerView.setAdapter(adapter);

    }

    class DateObject{
        String displayDate;

        public String getDisplayDate() {
            return displayDate;
        }

        public void setDisplayDate(String displayDate) {
            this.displayDate = displayDate;
        }

        public DateObject(String displayDate) {
            this.displayDate = displayDate;
        }
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;

        public RecyclerAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            View view = inflater.inflate(R.layout.listdate, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.MyViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: postion: " + position);
            // The position indexes straight into dateObjectArrayList, so list order is on-screen
            // order.
            DateObject d = dateObjectArrayList.get(position);
            holder.titlee.setText(d.getDisplayDate());

        }

        @Override
        public int getItemCount() {
            return dateObjectArrayList.size();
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
                // Clicks are taken on the inner layout view and handled by this holder rather than
                // by the adapter's own onClick.
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Starts a fresh MonthActivity with no extras, which rebuilds the same date list.
                Intent intent = new Intent(MonthActivity.this, MonthActivity.class);
                startActivity(intent);
            }
        }
    }

    public void printData() {
        try {
            kirtanList = new ArrayList<>();
            firebaseDatabase = FirebaseDatabase.getInstance();
            // Points at the entries child of kirtanRecordings; each child under it is later read
            // as one KirtanObject.
            mDatabase = firebaseDatabase.getReference().child("kirtanRecordings").child("entries");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            // The dialog is not cancelable, so it stays up until code dismisses it from the data
            // callback.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // addValueEventListener stays registered, so the first load and every later change to
            // entries each deliver the whole node again to onDataChange.
            mDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    doYourWorkSnapshot(dataSnapshot);
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }catch (Exception e){
            // Only errors raised while setting up the listener land here; the callbacks run later,
            // outside this try, and doYourWorkSnapshot catches its own.
            Log.e(TAG, "printData: exception due to : "+e.toString());
        }
    }

    private void doYourWorkSnapshot(DataSnapshot dataSnapshot) {
        try {
            // Emptied on each delivery so the in-memory list mirrors the latest snapshot instead
            // of growing with every update.
            kirtanList.clear();
            for (DataSnapshot yearDataSnapshot : dataSnapshot.getChildren()) {
                // If converting a child throws, the catch below ends the loop, so later children
                // are neither listed nor stored and the preference flag is not written.
                KirtanObject k = yearDataSnapshot.getValue(KirtanObject.class);
                kirtanList.add(k);
                localDb.getWritableDatabase();
                localDb.insertKirtanRecords(k);
                Log.e(TAG, "onDataChange: saved to db:" + k.getRagiName() + " " + k.getAudioLink());
            }
            progressDialog.dismiss();
            // Reached only after every child has been processed; commit writes the flag
            // synchronously before returning.
            editor.putBoolean("allAkjDataAdded", true).commit();
        }catch (Exception e){
            Log.e(TAG, "doYourWorkSnapshot: exception : "+e.toString());
        }
    }
}
