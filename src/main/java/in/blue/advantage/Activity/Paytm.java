/*
 * Lets a signed-in user request a withdrawal of their balance and shows their payout number,
 * balance, total withdrawn and the minimum amount. A value listener on the database root fills the
 * text views and caches the minimum, the balance and the total withdrawn as integers. The transfer
 * button checks the typed amount against those cached values and then calls updateDb. updateDb
 * lowers the cached balance, writes the new totals, and adds one record under the user's
 * paytmhistory and one under paytm. The user's database key is derived from the auth uid. The root
 * listener stays active until onDestroy removes it.
 */
package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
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

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Paytm extends AppCompatActivity {

    FirebaseAuth mAuth;

    TextView finalBal, paytmnumber,withdraw, income, minimumWithdraw;
    Button transferBtn;
    EditText withdrawAmount;
    String myReferCode;
    /**
     * Cached copies of values/minimumwithdraw and the user's balance and totalwithdrawn. They stay
     * null until the first onDataChange parses all three, and the click handler does nothing while
     * any of them is null.
     */
    Integer minWithdraw, incomeAmount, totalWithdrawn;
    LinearLayout linearLayout;
    RelativeLayout relativeLayout;
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    SpinKitView spinKitView;
    /**
     * Kept so onDestroy can detach it. It is attached at the root, so every change anywhere in the
     * database delivers a full snapshot to it.
     */
    ValueEventListener balanceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);

        LoadInterstitialAd();

        AdView mAdView1 = new AdView(this);
        mAdView1.setAdSize(AdSize.BANNER);
        mAdView1.setAdUnitId(getString(R.string.banner));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        finalBal = findViewById(R.id.tv_finalbalance);
        paytmnumber = findViewById(R.id.tv_paytmnumber);
        withdraw = findViewById(R.id.tv_withdraw);
        income = findViewById(R.id.tv_income);
        minimumWithdraw = findViewById(R.id.tv_minimumWithdrawAmount);
        withdrawAmount = findViewById(R.id.et_withdraw_amount);
        transferBtn = findViewById(R.id.transferBtn);
        relativeLayout = findViewById(R.id.paytmrelative);
        linearLayout = findViewById(R.id.linearpaytm);
        spinKitView = findViewById(R.id.spin_kit_paytm);

        // The 3000 ms delay is not tied to onDataChange, so the content can appear before the
        // database values have filled the text views.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Hide the loader and show the content after 3 seconds
                spinKitView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }
        }, 3000);

        mAuth = FirebaseAuth.getInstance();
        // The refer code is the last six characters of the user id
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        // finish() does not end onCreate, so the click handler and the database listener below are
        // still set up.
        if (!isNetworkAvailable()) {
            Intent i = new Intent(Paytm.this, NoInternet.class);
            startActivity(i);
            finish();
        }

        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field only sets an error on the input; every other check runs only when
                // some text is present.
                if (!withdrawAmount.getText().toString().equals("")) {
                    if (!isNetworkAvailable()) {
                        Intent i = new Intent(Paytm.this, NoInternet.class);
                        startActivity(i);
                        finish();
                        return;
                    }
                    // the limits and balance are unknown until the database has been read
                    if (minWithdraw == null || incomeAmount == null || totalWithdrawn == null) return;

                    Integer Amount;
                    try {
                        // Integer.parseInt rejects any text that is not a plain integer, for
                        // example "3000000000", which is above Integer.MAX_VALUE.
                        Amount = Integer.parseInt(withdrawAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        // more digits than an int holds: more than any balance
                        Snackbar.make(relativeLayout,"You've insufficient balance!!!",Snackbar.LENGTH_LONG).show();
                        return;
                    }


                    // With minWithdraw 100 and incomeAmount 250: entering 50 shows the minimum
                    // message, 300 shows insufficient balance, and 150 passes both checks and
                    // leaves a balance of 100.
                    if (Amount >= minWithdraw) {

                        if (Amount <= incomeAmount) {
                            // updateDb parses the field text again instead of receiving Amount;
                            // the text has not changed in between, so both parses give the same
                            // value.
                            updateDb();
                            Snackbar snackbar1 = Snackbar.make(relativeLayout,"Transfer request sent!!!",Snackbar.LENGTH_LONG);
                            snackbar1.show();

                        } else {
                            Snackbar snackbar1 = Snackbar.make(relativeLayout,"You've insufficient balance!!!",Snackbar.LENGTH_LONG);
                            snackbar1.show();
                        }
                    } else {
                        // The message builds the amount text from the rupee sign followed by the
                        // cached minimum.
                        Snackbar snackbar1 = Snackbar.make(relativeLayout,"Minimum withdraw amount is " + "\u20B9 " + minWithdraw,Snackbar.LENGTH_LONG);
                        snackbar1.show();
                    }

                } else {
                    withdrawAmount.setError("Please enter Amount!");
                }
            }
        });

        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // All the needed values come from users/<code> plus values/minimumwithdraw, taken from the
        // same root snapshot on each change.
        balanceListener = root.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    String number = dataSnapshot.child("users").child(myReferCode).child("kycnumber").getValue().toString();
                    paytmnumber.setText(number);
                    String balance = dataSnapshot.child("users").child(myReferCode).child("balance").getValue().toString();
                    finalBal.setText(balance);
                    // This reads the same balance child as finalBal, so the income and final
                    // balance views always show the same number.
                    String incomeMain = dataSnapshot.child("users").child(myReferCode).child("balance").getValue().toString();
                    income.setText(incomeMain);
                    String withdrawMain = dataSnapshot.child("users").child(myReferCode).child("totalwithdrawn").getValue().toString();
                    withdraw.setText(withdrawMain);
                    String minWithdraw = dataSnapshot.child("values").child("minimumwithdraw").getValue().toString();
                    minimumWithdraw.setText("Minimum withdraw amount : " + "\u20B9 " + minWithdraw);

                    // The stored values are strings and are parsed with Integer.valueOf. A
                    // non-integer string such as "10.5" throws NumberFormatException and a missing
                    // child throws NullPointerException. Either one is caught below, leaving the
                    // earlier views updated and the three caches unchanged.
                    Paytm.this.minWithdraw = Integer.valueOf(dataSnapshot.child("values").child("minimumwithdraw").getValue().toString());
                    Paytm.this.incomeAmount = Integer.valueOf(dataSnapshot.child("users").child(myReferCode).child("balance").getValue().toString());
                    Paytm.this.totalWithdrawn = Integer.valueOf(dataSnapshot.child("users").child(myReferCode).child("totalwithdrawn").getValue().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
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

    /**
     * Writes one withdrawal to three places. The user's balance and totalwithdrawn are updated, a
     * history entry goes under users/<code>/paytmhistory, and a request goes under paytm/<code>.
     * It is called only after the amount has passed the minimum and balance checks.
     */
    private void updateDb() {

        Integer Amount = Integer.valueOf(withdrawAmount.getText().toString());

        FirebaseDatabase userDB = FirebaseDatabase.getInstance();
        DatabaseReference userDbRef = userDB.getReference("users").child(myReferCode);

        Map<String, Object> taskMap = new HashMap<>();

        // the cached amounts follow at once, so a second tap before the listener refreshes sees them
        incomeAmount -= Amount;
        // With a balance of 250, 50 already withdrawn and Amount 150, the map receives "100" and
        // "200". They are stored as strings because the listener reads them back through toString.
        totalWithdrawn += Amount;
        taskMap.put("balance", String.valueOf(incomeAmount));
        taskMap.put("totalwithdrawn", String.valueOf(totalWithdrawn));

            // The time is stored as Date.toString() output in the device's default time zone, not
            // as a numeric timestamp.
            Date currentTime = Calendar.getInstance().getTime();

            DatabaseReference userLogRef = userDB.getReference("users").child(myReferCode).child("paytmhistory");
            // push().getKey() creates a unique, time-ordered key on the client without a network
            // round trip.
            final String userLogRefPushId = userLogRef.push().getKey();
            DatabaseReference UserLogRefFinal = userLogRef.child(userLogRefPushId);
            Map<String, Object> paytmHistory = new HashMap<>();
            // Using the keys amount and time matters because PaytmHistory reads each entry's
            // children in key order, which is amount first, then time.
            paytmHistory.put("amount", "" + Amount );
            paytmHistory.put("time", "" + currentTime );

            DatabaseReference paymentRef = userDB.getReference("paytm").child(myReferCode);
            final String paymentRefPushId = paymentRef.push().getKey();
            DatabaseReference paymentRefFinal = paymentRef.child(paymentRefPushId);
            Map<String, Object> TaskHistory = new HashMap<>();
            TaskHistory.put("amount", "" + Amount );
            TaskHistory.put("time", "" + currentTime );
            // The payout number is taken from the text view, so it is whatever the listener last
            // displayed.
            TaskHistory.put("number", paytmnumber.getText().toString());
            // Each updateChildren call is its own write, so the request, the history entry and the
            // balance change are not applied as one unit.
            paymentRefFinal.updateChildren(TaskHistory);

            UserLogRefFinal.updateChildren(paytmHistory);

        // This write changes the user's node, which fires the root listener again and refreshes
        // both the views and the caches from the stored values.
        userDbRef.updateChildren(taskMap);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fresh reference to the same root location identifies the same listener, which is
        // enough for removal.
        FirebaseDatabase.getInstance().getReference().removeEventListener(balanceListener);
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

    public void onClickBackItem(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), Home.class);
        startActivity(i);
        finish();
    }
}
