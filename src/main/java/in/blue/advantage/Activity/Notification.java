/*
 * Shows notification texts stored in a local database as a vertical list, with a banner ad and an
 * interstitial ad that appears as soon as it loads. onCreate starts both ad loads and sends the
 * user to the NoInternet screen when offline. It then copies column 1 of every row from
 * db.getAllEmployees() into list and hands that list to the adapter. When there are no rows, the
 * list holds a single placeholder message instead. Back, from the system key or the in-layout
 * button, always opens Home and closes this screen.
 */
package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.blue.advantage.Adapter.GroupAdapter;
import in.blue.advantage.R;
import in.blue.advantage.Utils.DataBaseNotification;

import java.util.ArrayList;
import java.util.List;

public class Notification extends AppCompatActivity {
    /**
     * Helper over the local notification store; it is built from the application context rather
     * than the activity.
     */
    DataBaseNotification db;
    /**
     * Strings shown by the adapter, one per row; it is filled once in onCreate and never changed
     * afterwards.
     */
    List<String> list;
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        db = new DataBaseNotification(getApplicationContext());
        list = new ArrayList<>();

        // Must run before the setAdListener call below, because that call dereferences
        // mInterstitialAd, which this method creates.
        LoadInterstitialAd();

        AdView mAdView1 = new AdView(this);
        mAdView1.setAdSize(AdSize.BANNER);
        mAdView1.setAdUnitId(getString(R.string.banner));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // finish() does not end onCreate, so the database read and the list setup below still run
        // when offline.
        if (!isNetworkAvailable()) {
            Intent i = new Intent(Notification.this, NoInternet.class);
            startActivity(i);
            finish();
        }

        Cursor c = db.getAllEmployees();

        c.moveToFirst();
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                int i = 0;
                do {
                    // Index 1 is the cursor's second column, taken as the notification text; rows
                    // are added in cursor order.
                    list.add(c.getString(1));
                    Log.d("WWWWWW",list.get(i));
                    i++;
                }
                while (c.moveToNext());
            }
        } else {
            // With zero rows, this one entry makes the list show a single line of text instead of
            // staying blank.
            list.add("No Any Notification");
        }
        // The strings have already been copied into list, so the cursor is no longer needed once
        // the loop ends.
        c.close();

        GroupAdapter.MultiViewTypeAdapter adapter = new GroupAdapter.MultiViewTypeAdapter(Notification.this, list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(Notification.this, LinearLayoutManager.VERTICAL, false);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView_notification);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);


        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Shows the interstitial over this screen as soon as the request started in
                // LoadInterstitialAd succeeds.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }
    /**
     * Returns false when there is no active network at all (null) or when the active one is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Takes a View so that it has the signature an android:onClick layout attribute requires; it
     * behaves exactly like the Back key.
     */
    public void onClickBackItem(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Opens Home instead of popping the back stack, then finishes this screen so it is not
        // kept behind Home.
        Intent i = new Intent(getApplicationContext(), Home.class);
        startActivity(i);
        finish();
    }

    /**
     * Creates the interstitial and starts its load; the result is delivered later to the listener
     * attached in onCreate.
     */
    private void LoadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
