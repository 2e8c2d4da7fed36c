/*
 * Shows live kirtan radio stations read from the Firebase node KirtanRadiosNewL/radios and plays
 * the one the user taps. onCreateView calls printData, which adds a value listener. Each snapshot
 * goes through doYourWorkSnapshot, which refills radioList, caches it as JSON under "radiosJson1"
 * and calls RefreshListGui2 to map the entries to DataRadioStation and build a new adapter. A
 * broadcast with action "KEY" carries a "keywords" extra, and hits uses it to filter the shown
 * list by name. onDestroyView undoes the receiver and listener that onCreateView and printData set
 * up.
 */
package net.norlato.radiodroid2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.norlato.radiodroid2.OrissaApp.AppConstants;
import net.norlato.radiodroid2.adapters.ItemAdapterStation;
import net.norlato.radiodroid2.data.DataRadioStation;
import net.norlato.radiodroid2.livekirtan.KirtanObject2;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentStations extends FragmentBase {
    private final static String TAG = "FragmentStations";
    private RecyclerView rvStations;
    private SharedPreferences sharedPref;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference mDatabase;
    /** The listener printData adds for this view; onDestroyView removes it. */
    ValueEventListener radiosListener;
    /**
     * Source entries shared by RefreshListGui2 and hits; onCreateView replaces it with an empty
     * list before any listener can fill it.
     */
    ArrayList<KirtanObject2> radioList;
    ProgressDialog progressDialog;
    /**
     * Opened in onCreateView and used by doYourWorkSnapshot to write the JSON cache.
     */
    SharedPreferences.Editor editor;
    /**
     * Only RefreshListGui2 reads this, and it starts false, so the cached-JSON branch there runs
     * only once something sets it.
     */
    boolean enabledOffline = false;
    private FavouriteManager favouriteManager;
    private HistoryManager historyManager;

    public FragmentStations() {
    }

    /**
     * Shared by the adapter's tap handler and the auto-play task; the auto-play task calls it from
     * a background thread. It plays through the application's HTTP client, then sends the
     * "visiblePlayerView" broadcast.
     */
    void onStationClick(DataRadioStation theStation, Context ctx) {
        Utils.Play(((RadioDroidApp) getActivity().getApplication()).getHttpClient(), theStation, ctx);
        getContext().sendBroadcast(new Intent("visiblePlayerView"));
    }

    @Override
    protected void DownloadFinished() {

    }

    /**
     * Rebuilds the whole list UI from radioList; doYourWorkSnapshot calls it after each Firebase
     * change.
     */
    public void RefreshListGui2() {

        try {
            if (enabledOffline) {
                // With no cached value this is null, and the trim below throws; the outer catch
                // logs it and the method goes on with radioList unchanged.
                String radiosJson = sharedPref.getString("radiosJson1", null);
                if (radiosJson.trim().length() > 13) {
                    radioList.clear();
                    Gson gson = new Gson();
                    try {
                        JSONArray jsonArray = new JSONArray(radiosJson);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            radioList.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), KirtanObject2.class));
                        }
                        // The cached JSON is loaded and then reversed, and the mapping below
                        // reverses it again. So cached [A,B,C] becomes radioList [C,B,A] and is
                        // shown as A,B,C.
                        radioList = reverse(radioList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context ctx = getContext();

        // The early getString above runs before this null check, so it relies on onCreateView
        // having set sharedPref.
        if (sharedPref == null)
            sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        ArrayList<DataRadioStation> shownStations = new ArrayList<>();
        List<DataRadioStation> stations = new ArrayList<>();


        for (int i = 0; i < radioList.size(); i++) {
            DataRadioStation dataRadioStation = new DataRadioStation();

            dataRadioStation.Name = radioList.get(i).getName();
            dataRadioStation.StreamUrl = radioList.get(i).getUrl();
            // The stream URL also serves as both UUID fields, so two entries with the same URL
            // share one identity.
            dataRadioStation.ChangeUuid = radioList.get(i).getUrl();
            dataRadioStation.StationUuid = radioList.get(i).getUrl();
            dataRadioStation.Votes = 0;
            dataRadioStation.HomePageUrl = "Live Kirtan";
            dataRadioStation.TagsAll = radioList.get(i).getTags();
            dataRadioStation.Country = radioList.get(i).getCountry();
            dataRadioStation.State = radioList.get(i).getState();
            dataRadioStation.IconUrl = radioList.get(i).getThumbnail();
            dataRadioStation.Language = radioList.get(i).getLanguage();
            dataRadioStation.ClickCount = 0;
            dataRadioStation.ClickTrend = 0;
            dataRadioStation.Bitrate = 320;
            dataRadioStation.Codec = "MP3";
            dataRadioStation.Working = true;

            // Inserting at index 0 reverses the order, so radioList [A,B,C] is shown as C,B,A.
            stations.add(0, dataRadioStation);

        }

        DataRadioStation[] radioStations = stations.toArray(new DataRadioStation[0]);

        for (DataRadioStation f : radioStations) {
            shownStations.add(f);
            Log.e(TAG, "RefreshListGui: name of statin: " + f.StreamUrl);
        }

        // Auto-play picks the first station whose stream URL contains both "sgpc" and "96". The
        // break below stops the search there, so at most one task starts per refresh.
        if (AppConstants.AUTO_PLAY_RECORD)
            for (int i = 0; i < radioStations.length; i++) {
                Log.e(TAG, "RefreshListGui2: url and name : " + radioStations[i].toString());

                if (radioStations[i].StreamUrl.contains("sgpc") && radioStations[i].StreamUrl.contains("96")) {

                    // The anonymous task can only capture an effectively final copy of the loop
                    // index.
                    int finalI = i;
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {

                            // This first attempt runs on a pool thread. onPostExecute then checks
                            // the player on the main thread and tries again if nothing is playing.
                            onStationClick(radioStations[finalI], getActivity());
                            return null;
                        }

                        // Retries playback if the first attempt did not start the player.
                        @Override
                        protected void onPostExecute(Void unused) {
                            super.onPostExecute(unused);
                            Toast.makeText(ctx, "Being tapped.", Toast.LENGTH_SHORT).show();
                            if (!PlayerServiceUtil.isPlaying()) {
                                onStationClick(radioStations[finalI], getActivity());
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }

            }

        ItemAdapterStation itemAdapterStation = new ItemAdapterStation(getActivity(), R.layout.list_item_station);

        // Only taps do anything; the move and swipe callbacks are left empty, so reordering and
        // swiping change nothing here.
        itemAdapterStation.setStationActionsListener(new ItemAdapterStation.StationActionsListener() {
            @Override
            public void onStationMoved(int from, int to) {

            }

            @Override
            public void onStationSwiped(DataRadioStation station) {

            }

            @Override
            public void onStationMoveFinished() {

            }

            @Override
            public void onStationClick(DataRadioStation theStation) {

                Toast.makeText(ctx, "Tapped.", Toast.LENGTH_SHORT).show();
                // The qualified call is needed because this listener's own onStationClick has the
                // same name and would otherwise call itself.
                FragmentStations.this .onStationClick(theStation, ctx);


            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvStations.setLayoutManager(llm);
        // A new adapter replaces the old one on every refresh, so hits always filters the adapter
        // set here.
        rvStations.setAdapter(itemAdapterStation);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(rvStations.getContext(), llm.getOrientation());
        // Each refresh runs this again, so the divider is added to a view only once.
        if (rvStations.getItemDecorationCount() == 0)
            rvStations.addItemDecoration(itemDecoration);
        ((ItemAdapterStation) rvStations.getAdapter()).updateList(null, shownStations);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must exist before printData, because its listener writes into this list.
        radioList = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_stations_remote, container, false);

        rvStations = view.findViewById(R.id.recyclerViewStations);

        RadioDroidApp radioDroidApp = (RadioDroidApp) getActivity().getApplication();
        historyManager = radioDroidApp.getHistoryManager();
        favouriteManager = radioDroidApp.getFavouriteManager();


        sharedPref = PreferenceManager.getDefaultSharedPreferences(
                getActivity());
        editor = sharedPref.edit();
        // A cached list and a live connection both lead to printData; only the case with no cache
        // and no connection gets just a toast and adds no listener.
        String radiosJson = sharedPref.getString("radiosJson1", null);
        if (radiosJson != null) {
            printData();
        } else {
            if (new AppConstants().checkConnection(getContext())) {
                printData();
            } else {
                new AppConstants().showToast(getContext(), "Please connect to the internet.");
            }
        }

        // Paired with the unregister in onDestroyView; each new view registers the receiver again.
        getContext().registerReceiver(searchReceiver, new IntentFilter("KEY"));


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes a late broadcast to hits find no adapter and skip the update.
        rvStations.setAdapter(null);
        getContext().unregisterReceiver(searchReceiver);
        // onCreateView adds a new listener for the next view.
        if (radiosListener != null)
            mDatabase.removeEventListener(radiosListener);
    }
    /**
     * Created once with the fragment and registered for each view in onCreateView.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String keywords = intent.getStringExtra("keywords");
            Log.e(TAG, "onReceive mNotificationReceiver: getting keywoeds: " + keywords);
            hits(keywords);
        }
    };

    public void printData() {
        // Each call makes a new listener and a new non-cancelable dialog, which either callback
        // below dismisses.
        Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
        try {
            firebaseDatabase = FirebaseDatabase.getInstance();
            mDatabase = firebaseDatabase.getReference().child("KirtanRadiosNewL").child("radios");
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Getting Radio Stations...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // This listener fires on every change under the node, not just once, until
            // onDestroyView removes it. Each change rebuilds radioList, rewrites the cache and
            // recreates the adapter.
            mDatabase.addValueEventListener(radiosListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    doYourWorkSnapshot(snapshot);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reverses the list in place by recursion and returns the same object. For [A,B,C] it removes
     * A and reverses [B,C] into [C,B], then appends A to get [C,B,A]. Lists of size 0 or 1 come
     * back unchanged, and the recursion depth grows with the list size.
     */
    public ArrayList<KirtanObject2> reverse(ArrayList<KirtanObject2> list) {
        if (list.size() > 1) {
            KirtanObject2 value = list.remove(0);
            reverse(list);
            list.add(value);
        }
        return list;
    }

    private void doYourWorkSnapshot(DataSnapshot snapshot) {
        try {
            // Clearing first makes each snapshot replace the list rather than add to it.
            radioList.clear();
            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                KirtanObject2 station = postSnapshot.getValue(KirtanObject2.class);
                radioList.add(station);
                // A child whose value is null throws here. The catch then leaves radioList partly
                // filled, with no cache write and no refresh.
                Log.e(TAG, "onDataChange: saved to db:" + station.getName() + " " + station.getUrl());
            }
            Gson gson = new Gson();
            String radiosJson = gson.toJson(radioList);
            // commit writes synchronously, so the cache is stored before the UI is rebuilt from
            // radioList.
            editor.putString("radiosJson1", radiosJson).commit();
            Log.e(TAG, "doYourWorkSnapshot: json is : " + radiosJson);
            RefreshListGui2();
        } catch (Exception e) {
            Log.e(TAG, "doYourWorkSnapshot: exception : " + e.toString());
        }
    }


    public void hits(String keyword) {
        Log.e(TAG, "hits: getting ::::" + keyword);
        List<DataRadioStation> stations = new ArrayList<>();

        // Unlike RefreshListGui2, this appends entries, so results keep radioList order: for
        // [A,B,C] with every name matching, the list shows A,B,C.
        for (int i = 0; i < radioList.size(); i++) {
            DataRadioStation dataRadioStation = new DataRadioStation();

            dataRadioStation.Name = radioList.get(i).getName();
            dataRadioStation.StreamUrl = radioList.get(i).getUrl();
            dataRadioStation.ChangeUuid = radioList.get(i).getUrl();
            dataRadioStation.StationUuid = radioList.get(i).getUrl();
            dataRadioStation.Votes = 0;
            dataRadioStation.HomePageUrl = "Live Kirtan";
            dataRadioStation.TagsAll = radioList.get(i).getTags();
            dataRadioStation.Country = radioList.get(i).getCountry();
            dataRadioStation.State = radioList.get(i).getState();
            dataRadioStation.IconUrl = radioList.get(i).getThumbnail();
            dataRadioStation.Language = radioList.get(i).getLanguage();
            dataRadioStation.ClickCount = 0;
            dataRadioStation.ClickTrend = 0;
            dataRadioStation.Bitrate = 320;
            dataRadioStation.Codec = "MP3";
            dataRadioStation.Working = true;

            stations.add(dataRadioStation);

        }
        // An empty keyword matches every name, because any string contains "", so the whole list
        // comes back.
        ArrayList<DataRadioStation> listFinal = new ArrayList<DataRadioStation>();
        for (int i = 0; i < stations.size(); i++) {
            // Name and keyword are both lowercased, so the match ignores case. A null keyword throws.
            if(stations.get(i).Name.toLowerCase().contains(keyword.toLowerCase())){
                listFinal.add(stations.get(i));
            }
        }

        // The adapter is null after onDestroyView, and then the filtered list is dropped.
        ItemAdapterStation adapter = (ItemAdapterStation) rvStations.getAdapter();
        if (adapter != null) {

            adapter.updateList(null, listFinal);
        }
    }
}
