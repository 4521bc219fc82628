/*
 * Lists the signed-in user's past withdrawals from users/<code>/paytmhistory, showing each entry's
 * amount and time. A child listener calls appendPaytmAmount for each entry it receives, which
 * appends to two parallel lists. The RecyclerView then gets a new adapter built from those lists.
 * Firebase first delivers onChildAdded once for every existing entry, then again for each new one
 * while the listener is attached. The listener is removed in onDestroy.
 */
package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.blue.advantage.Adapter.PaytmHistoryAdapter;
import in.blue.advantage.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaytmHistory extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    FirebaseAuth mAuth;
    String myReferCode;
    DatabaseReference root;
    /**
     * Kept so onDestroy can remove it from the same history reference it was added to.
     */
    ChildEventListener historyListener;
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    /**
     * These two lists run in parallel: index i in both belongs to the same history entry, so they
     * must always grow together.
     */
    List<String> paytmAmountList = new ArrayList<>();
    List<String> paytmTimeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paytm_history);

        mAuth = FirebaseAuth.getInstance();

        LoadInterstitialAd();

        AdView mAdView1 = new AdView(this);
        mAdView1.setAdSize(AdSize.BANNER);
        mAdView1.setAdUnitId(getString(R.string.banner));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Derives the same six-character user key that Paytm uses when writing history, so both
        // screens address the same node.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        recyclerView = findViewById(R.id.recycler_view_paytmhistory);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // finish() does not stop onCreate, so the history listener below is still attached while
        // offline.
        if (!isNetworkAvailable()) {
            Intent i = new Intent(PaytmHistory.this, NoInternet.class);
            startActivity(i);
            finish();
        }

        root = FirebaseDatabase.getInstance().getReference().child("users").child(myReferCode).child("paytmhistory");

        historyListener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                appendPaytmAmount(dataSnapshot);

                // A new adapter is built on every callback and replaces the old one, so the whole
                // list is rebound each time an entry arrives.
                mAdapter = new PaytmHistoryAdapter(paytmAmountList, paytmTimeList);
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                appendPaytmAmount(dataSnapshot);

                mAdapter = new PaytmHistoryAdapter(paytmAmountList, paytmTimeList);
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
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

    // Each history entry holds its amount and time children, read as a pair
    private void appendPaytmAmount(DataSnapshot dataSnapshot) {
        Iterator i = dataSnapshot.getChildren().iterator();

        while (i.hasNext()) {
            // The cast to String holds because the amount and time values are written as strings.
            String paytmAmount = (String) ((DataSnapshot)i.next()).getValue();
            String paytmTime = (String) ((DataSnapshot)i.next()).getValue();

            paytmAmountList.add(paytmAmount);
            paytmTimeList.add(paytmTime);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the listener would keep appending to the lists after the screen is gone.
        root.removeEventListener(historyListener);
    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }

    private void LoadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), Home.class);
        startActivity(i);
        finish();
    }
}
