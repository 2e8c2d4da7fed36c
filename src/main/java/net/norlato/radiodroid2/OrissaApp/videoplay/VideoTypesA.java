/*
 * Shows the video categories as a grid and opens VideoTypes for the one tapped. onCreate sets up
 * the layout and the HUD, then getArrayOfCats reads every child under
 * kirtanRecordings/videos/categories once and collects them as CategoryGK. It hands that list to
 * GridAdapter and registers the click listener. A tap passes the category's value as the "value"
 * extra, which VideoTypes uses as its type filter.
 */
package net.norlato.radiodroid2.OrissaApp.videoplay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import net.norlato.radiodroid2.R;

public class VideoTypesA extends AppCompatActivity {
    private static final String TAG = "PunjabGK";
    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;
    ArrayList<VideoTypeObject> newsList;
    private LinearLayoutManager mLinearLayoutManager;
    private KProgressHUD hud;
    int rowIndex=5;
    String key="";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Gets its adapter and click listener only after the categories query returns, so it stays
     * blank until then.
     */
    GridView gridview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreateView: called" );
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(VideoTypesA.this);
        editor=sharedPreferences.edit();
        setContentView(R.layout.video_types_main);
        setTitle("Video Types");
         gridview = findViewById(R.id.gridview);
        newsList=new ArrayList<>();
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.2f)
                .setAnimationSpeed(2);

        // The only place the categories load, so they are fetched once each time the activity is
        // created; onStart doesn't reload them.
        getArrayOfCats();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart:  called." );
    }

    public void getArrayOfCats()
    {
        try {
            // The same list goes to GridAdapter and to the click handler, so grid position i
            // always maps to categories.get(i).
            ArrayList<CategoryGK> categories = new ArrayList<>();
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference();
            hud.show();
            // A single-value listener reads once and detaches; with no orderBy, children arrive in
            // key order, which becomes the grid order.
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
                        // The catch and onCancelled also dismiss the HUD, so a failed read or bad
                        // child doesn't leave the spinner on screen.
                        hud.dismiss();
                        String[] arrayOfCats1;
                        arrayOfCats1=new String[categories.size()];
                        for(int i=0;i<categories.size();i++)
                            arrayOfCats1[i]=categories.get(i).getValue();
                        ArrayAdapter<String> ad = new ArrayAdapter(VideoTypesA.this, R.layout.spinner_item_text, arrayOfCats1);
                        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // GridAdapter binds each cell from this same categories list.
                        gridview.setAdapter(new GridAdapter(VideoTypesA.this,categories));
                        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            public void onItemClick(AdapterView<?> parent, View v,
                                                    int position, long id)
                            {
                                Intent intent=new Intent(VideoTypesA.this, VideoTypes.class);
                                // For example, tapping the third cell sends
                                // categories.get(2).getValue(), and VideoTypes titles itself
                                // "<value> videos" and queries entries whose type equals it.
                                intent.putExtra("value",categories.get(position).getValue());
                                startActivity(intent);
                            }
                        });
                    }catch (Exception e){
                        hud.dismiss();
                        Log.e(TAG, "doYourWorkSnapshot: exception : "+e.toString());
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    hud.dismiss();
                }
            });
        }catch (Exception e){}
    }
}
