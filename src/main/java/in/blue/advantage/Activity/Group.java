/*
 * Lists the names of users who entered this user's refer code. A ChildEventListener on
 * users/<myReferCode>/referlist, where GetKycNumber pushes one {name: ...} entry per referral,
 * passes each added or changed entry to appendReferalName. That method appends the entry's values
 * to groupList, and the RecyclerView then gets a new GroupAdapter over the whole list. The
 * listener is removed in onDestroy, and back always returns to Home.
 */
package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import in.blue.advantage.Adapter.GroupAdapter;
import in.blue.advantage.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Group extends AppCompatActivity {

    RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    FirebaseAuth mAuth;
    DatabaseReference root;
    ChildEventListener groupListener;

    /**
     * Derived as in GetKycNumber, so it names the same node that referrals are written to.
     */
    String myReferCode;
    InterstitialAd mInterstitialAd;
    AdView mAdView;

    /**
     * Entries are only ever appended, never removed or replaced.
     */
    List<String> groupList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        mAuth = FirebaseAuth.getInstance();

        LoadInterstitialAd();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Last six characters of the UID; this requires a signed-in user, since getCurrentUser()
        // is dereferenced.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        recyclerView = findViewById(R.id.recycler_view_group);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // finish() does not end onCreate, so the listener below is still attached.
        if (!isNetworkAvailable()) {
            Intent i = new Intent(Group.this, NoInternet.class);
            startActivity(i);
            finish();
        }


        root = FirebaseDatabase.getInstance().getReference().child("users").child(myReferCode).child("referlist");
        // onChildAdded fires once for each entry already present when the listener is attached,
        // then once for each new push. Each call rebuilds the adapter over the full list.
        groupListener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {


                appendReferalName(dataSnapshot);

                mAdapter = new GroupAdapter(groupList);
                recyclerView.setAdapter(mAdapter);

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

                // A changed entry's values are appended rather than replaced, so the list keeps
                // the old name and gains the new one.
                appendReferalName(dataSnapshot);

                mAdapter = new GroupAdapter(groupList);
                recyclerView.setAdapter(mAdapter);
            }

            // Removals and moves are ignored, so rows already shown stay in the list.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
            }
        });


    }

    /**
     * Adds every child value of one referlist entry; an entry {name: X} adds X. Each value is cast
     * to String, so a non-string child would throw ClassCastException.
     */
    private void appendReferalName(@NonNull DataSnapshot dataSnapshot) {

        Iterator i = dataSnapshot.getChildren().iterator();

        while (i.hasNext()) {
            String referName = (String) ((DataSnapshot) i.next()).getValue();
            groupList.add(referName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops callbacks from arriving for a destroyed activity. root is always set in
        // onCreate before this can run.
        root.removeEventListener(groupListener);
    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Starts Home and finishes, rather than returning to whatever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Home.class));
        finish();
    }
    /**
     * Same setup as in GetKycNumber: the ad starts loading here, and onCreate attaches the
     * listener that shows it.
     */
    private void LoadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
