/*
 * Shows a list of task rows whose count is read from task/taskcount/count in the Firebase
 * database. A value listener on the database root rebuilds the layout manager, the row labels and
 * the adapter on every change anywhere in the database. A spinner covers the list for a fixed
 * three seconds. Offline users are sent to the NoInternet screen, and the listener is detached in
 * onDestroy.
 */
package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.blue.advantage.Adapter.TaskAdapter;
import in.blue.advantage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskActivity extends AppCompatActivity {
    Integer num;
    /**
     * Holds the parsed task count from the last successful snapshot; it is null until then.
     */
    Integer num1;
    DatabaseReference databaseReference;
    String TAG = "main activity";
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    AdView mAdView;
    SpinKitView spinKitView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        recyclerView = findViewById(R.id.recycler_view);
        spinKitView = findViewById(R.id.spin_kit);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Hide the loader and show the list after 3 seconds
                spinKitView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 3000);

        AdView mAdView1 = new AdView(this);
        mAdView1.setAdSize(AdSize.BANNER);
        mAdView1.setAdUnitId(getString(R.string.banner));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (!isNetworkAvailable()) {
            Intent i = new Intent(TaskActivity.this, NoInternet.class);
            startActivity(i);
            finish();
        }

        databaseReference = FirebaseDatabase.getInstance().getReference();
        // postListener is a field initializer, so it already exists when onCreate registers it
        // here.
        databaseReference.addValueEventListener(postListener);
        num = 5;

        recyclerView.setHasFixedSize(true);

    }

    /**
     * Rows are labelled by index only; with count "3" the adapter receives Test0, Test1 and Test2.
     */
    ValueEventListener postListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.e("Response", "" + dataSnapshot.toString());
            try {
                // A nested database object is returned as a map. If the node is missing, response
                // is null and the get call throws, which the catch below logs.
                HashMap response = (HashMap) dataSnapshot.child("task").child("taskcount").getValue();
                // count is stored as a string. A value that is not an integer makes
                // Integer.valueOf throw, and the list keeps its previous adapter.
                num1 = Integer.valueOf((String) response.get("count"));

                layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);

                List<String> myData = new ArrayList<>();

                // A count of zero or less adds no rows and the adapter gets an empty list.
                for (int i = 0; i < num1; i++) {
                    myData.add("Test" + i);
                }

                mAdapter = new TaskAdapter(myData);
                recyclerView.setAdapter(mAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Called when the read is refused or fails; only a short toast is shown and the list
            // stays as it was.
            Toast.makeText(TaskActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same reference and listener instance that were registered in onCreate are used here,
        // so this removes exactly that registration.
        databaseReference.removeEventListener(postListener);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always opens Home and finishes this screen instead of returning to whatever screen
        // was open before.
        Intent i = new Intent(getApplicationContext(), Home.class);
        startActivity(i);
        finish();
    }
}
