package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.blue.advantage.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an interstitial for task number taskNumber and records impressions, clicks and downloads
 * under users/<refer code>/completedtaskinfo/task<n>. Once every target is met, it credits
 * taskPoints to the user's balance.
 */
public class AdActivity extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    AdView mAdView;
    FloatingActionButton fab;
    Integer currentAppCount, newAppCount;
    FirebaseAuth mAuth;
    DatabaseReference mDatabase;
    String myReferCode;
    int points, taskPoints;
    Integer taskNumber, remainingView, remainingDnld, remainingPres, completedView, completedPres, completedDnld;
    Integer T_imp, T_clk, T_dnld, C_imp, C_clk, C_dnld;
    /**
     * For showComplete, wasItClick and isPointsUpdated, 1 means the action is still pending and 0
     * means it has happened.
     */
    int showComplete = 1; Handler handler = new Handler(); private int wasItClick = 0;
    int show = 1;  int isPointsUpdated = 1;
    ValueEventListener taskListener;


    /**
     * Watches the whole database root and keeps points in step with the user's stored balance,
     * which is held as a string.
     */
    ValueEventListener postListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // Read the user's current balance
            try {
                Log.e("Response", dataSnapshot.toString());
                HashMap<String, Object> dataMap = (HashMap<String, Object>) dataSnapshot.child("users").child(myReferCode).getValue();
                // If the user node or the balance is missing or unparsable, the exception is
                // caught and points keeps its previous value.
                points = Integer.parseInt((String) dataMap.get("balance"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            mDatabase.removeEventListener(postListener);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        mAuth = FirebaseAuth.getInstance();

        //check banner
        AdView adViewbnr = new AdView(this);
        adViewbnr.setAdSize(AdSize.BANNER);
        adViewbnr.setAdUnitId(getString(R.string.banner));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //initialise fab
        fab = findViewById(R.id.fab_ad);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Callbacks arrive later on the main thread, after myReferCode is set below.
        mDatabase.addValueEventListener(postListener);
        // the refer code is the last 6 characters of the user's uid
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        // finish() does not return, so the rest of onCreate still runs after NoInternet is
        // started.
        if(!isNetworkAvailable()) {
            Intent intent = new Intent(AdActivity.this, NoInternet.class);
            startActivity(intent);
            finish();
        }
        try{
            // getInt gives 0 for a missing key. A missing extras bundle throws, leaving every
            // count null.
            taskNumber = getIntent().getExtras().getInt("tasknumber");
            remainingView = getIntent().getExtras().getInt("remainView");
            remainingPres = getIntent().getExtras().getInt("remainClk");
            remainingDnld = getIntent().getExtras().getInt("remainDnld");
            completedView = getIntent().getExtras().getInt("viewcount");
            completedPres = getIntent().getExtras().getInt("presscount");
            completedDnld = getIntent().getExtras().getInt("downloadcount");
            // nothing remained when this visit began: the task's points were credited before
            if (remainingView <= 0 && remainingPres <= 0 && remainingDnld <= 0) isPointsUpdated = 0;
        }catch (Exception e){
            e.printStackTrace();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Any change anywhere in the database re-reads the task targets and the user's counts,
        // then re-checks completion. A missing node throws inside the try, so that check is
        // skipped.
        taskListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{
                    taskPoints = Integer.valueOf(snapshot.child("values").child("taskpoints").getValue().toString());
                    T_imp = Integer.valueOf(snapshot.child("task").child("taskdetails").child("task" + taskNumber).child("impression").getValue().toString());
                    T_clk = Integer.valueOf(snapshot.child("task").child("taskdetails").child("task" + taskNumber).child("click").getValue().toString());
                    T_dnld = Integer.valueOf(snapshot.child("task").child("taskdetails").child("task" + taskNumber).child("download").getValue().toString());
                    C_clk = Integer.valueOf(snapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber).child("click").getValue().toString());
                    C_dnld = Integer.valueOf(snapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber).child("download").getValue().toString());
                    C_imp = Integer.valueOf(snapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber).child("impression").getValue().toString());
                    checkIfTaskCompleted();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                //open the no internet screen when offline
                if(!isNetworkAvailable()) {
                    Intent intent = new Intent(AdActivity.this, NoInternet.class);
                    startActivity(intent);
                    finish();
                    return;
                }

                mInterstitialAd.show();
                // Start of the view. onAdClosed compares against this time.
                openTime = System.currentTimeMillis();

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.

                if(remainingDnld > 0) currentAppCount = getAppCount();
                if(remainingPres > 0){
                    wasItClick=1;
                    Toast.makeText(AdActivity.this, "Wait for 30 seconds!!!", Toast.LENGTH_SHORT).show();
                    // Restarts the clock at the moment the user leaves through a click. The press
                    // only counts if the ad closes at least 30000 ms later.
                    openTime = System.currentTimeMillis();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdActivity.this, "Go back now!!!", Toast.LENGTH_SHORT).show();

                        }
                    }, 30000);
                }else{
                    Toast.makeText(AdActivity.this, "Wait for 7 seconds!!!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                currentTime = System.currentTimeMillis();
                // A qualifying click records both a view and a press. Left at t=0 and closed at
                // t=29999: nothing is recorded.
                if(wasItClick==1 && currentTime - openTime >= 30000){
                        //updateview+updateclick
                        updateView();
                        updatePress();
                }else if(wasItClick!=1 && currentTime > openTime && remainingView > 0){
                     //update view
                    updateView();
                }

                newAppCount = getAppCount();
                // A download counts only when there is exactly one more user app than before
                // leaving. currentAppCount stays null if the user never left or no download was
                // needed.
                if(currentAppCount != null && currentAppCount+1==newAppCount){
                    //update download
                    Toast.makeText(AdActivity.this, "Download completed!!!", Toast.LENGTH_SHORT).show();
                    if(remainingDnld>0){
                        updateDownload();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                //code to be executed when ad fails to load(due to any reason)
            }
        });


    }


    private long openTime;
    private long currentTime;


    private void updateView() {
        //update firebase
        DatabaseReference userDatabaseReference = FirebaseDatabase.getInstance().getReference("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber);
        Map<String, Object> updates = new HashMap<>();
        // The value comes from the count passed in the intent, not the live one, and is written as
        // a string. For example, a viewcount of 2 writes "3".
        updates.put("impression", "" + (completedView + 1));
        userDatabaseReference.updateChildren(updates);

    }
    private void updatePress() {
        //update firebase
        DatabaseReference userDatabaseReference = FirebaseDatabase.getInstance().getReference("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber);
        Map<String, Object> updates = new HashMap<>();
        updates.put("click", "" + (completedPres + 1));
        userDatabaseReference.updateChildren(updates);
    }
    private void updateDownload() {
        //update firebase
        DatabaseReference userDatabaseReference = FirebaseDatabase.getInstance().getReference("users").child(myReferCode).child("completedtaskinfo").child("task" + taskNumber);
        Map<String, Object> updates = new HashMap<>();
        updates.put("download", "" + (completedDnld + 1));
        userDatabaseReference.updateChildren(updates);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.removeEventListener(postListener);
        // Both listeners sit on the root, so each must be removed separately.
        mDatabase.removeEventListener(taskListener);
    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(AdActivity.this, TaskView.class);
        // TaskView expects a zero-based position as a string, so task 1 becomes "0".
        intent.putExtra("position", String.valueOf(taskNumber-1));
        show = 0;
        startActivity(intent);
        finish();
    }

    private void checkIfTaskCompleted() {
        // The listener fires on every database change, including this activity's own writes.
        // showComplete limits the toast and the crediting to once per activity instance.
        if(T_imp <= C_imp && T_clk <= C_clk && T_dnld <= C_dnld && showComplete == 1) {
            //complete task here
            showComplete = 0;
                Toast.makeText(this, "Task Completed!!!", Toast.LENGTH_SHORT).show();
            updatePointsForTask();
        }
    }

    private void updatePointsForTask() {
        // isPointsUpdated is 0 when nothing remained on arrival, so revisiting a finished task
        // credits nothing.
        if (isPointsUpdated == 1){
            DatabaseReference userDatabaseReference = FirebaseDatabase.getInstance().getReference("users").child(myReferCode);
            Map<String, Object> updates = new HashMap<>();
            // Adds to the last balance seen by postListener and stores the result as a string. For
            // example, 150 + 20 writes "170".
            updates.put("balance", String.valueOf(points + taskPoints));
            userDatabaseReference.updateChildren(updates);
            isPointsUpdated = 0;
        }
    }

    public int getAppCount() {

        int count = 0;
        for (ApplicationInfo packageInfo : getPackageManager().getInstalledApplications(0)) {
            // Excludes system apps so that only user-installed packages are counted.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }

        return count;
    }

    //checking network
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
