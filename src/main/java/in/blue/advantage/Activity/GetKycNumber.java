/*
 * Collects a KYC number and an optional refer code from the signed-in user, creates the user's
 * node in the Firebase Realtime Database, then opens Home. A submit with an empty refer code goes
 * straight to updateDb(0). Otherwise checkIfReferCodeIsCorrectOrNot first reads "users" once, and
 * only if the code is an existing key does it call updateDb(1). That branch also credits the
 * referrer and adds the new user's name to the referrer's "referlist", which the Group screen
 * lists. Both branches key the user's node by myReferCode, zero ten "completedtaskinfo" entries
 * and map the device id to the email under "deviceid".
 */
package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.blue.advantage.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GetKycNumber extends AppCompatActivity {

    EditText kyc_number, kyc_refer;
    TextView ProfEmail;
    Button submitBtn;
    CircleImageView ProfImg;
    /**
     * myReferCode is both the key of this user's node under "users" and the code other users type
     * to name this user as their referrer. deviceId holds the ANDROID_ID and becomes a key under
     * "deviceid".
     */
    String myReferCode, deviceId;
    FirebaseAuth mAuth;
    AdView mAdView;
    DatabaseReference mDatabase;
    InterstitialAd mInterstitialAd;
    Integer correct;
    /**
     * referred is set to 1 only after a credit has been sent, so a later callback in the same
     * activity instance skips the credit. referPoint and points hold the two numbers read from the
     * database before they are summed.
     */
    int referred = 0;
    int referPoint, points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_kyc_number);
        mAuth = FirebaseAuth.getInstance();

        // Must run before the setAdListener call below, because it is the only place
        // mInterstitialAd is assigned; without it that call would throw a NullPointerException.
        LoadInterstitialAd();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner));
        // The banner that receives the request is the one declared in the layout under
        // R.id.adView.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ProfEmail = findViewById(R.id.kyc_email);
        kyc_number = findViewById(R.id.kyc_number);
        kyc_refer = findViewById(R.id.kyc_refercode);
        ProfImg = findViewById(R.id.kyc_image);
        submitBtn = findViewById(R.id.submitBtn);

        // ANDROID_ID is a per-device string; updateDb uses it as a key under "deviceid", so one
        // device maps to the email of the last account that submitted from it.
        deviceId =
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // finish() only marks the activity to close, so the rest of onCreate still runs on this
        // pass.
        if (!isNetworkAvailable()) {
            Intent i = new Intent(GetKycNumber.this, NoInternet.class);
            startActivity(i);
            finish();
        }

        // Requires a signed-in user, since getCurrentUser() is dereferenced here and again in
        // updateDb.
        ProfEmail.setText(mAuth.getCurrentUser().getEmail());
        Uri profimg = mAuth.getCurrentUser().getPhotoUrl();

        // Any exception from the image load is caught and printed, so a bad photo URL does not
        // stop the setup below from running.
        try {
            Picasso.get()
                    .load(profimg)
                    .placeholder(R.drawable.user)   // optional
                    .into(ProfImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the last six characters of the UID; for a UID ending in "k3Zq9T" the refer code is
        // "k3Zq9T". The same rule in Group must match, or Group reads a different referlist.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exactly empty field is rejected; a value made only of spaces passes this
                // check and is stored as typed.
                if (kyc_number.getText().toString().equals("")) {
                    kyc_number.setError("Please enter Paytm KYC number");
                } else {

                    // Connectivity is checked again at submit time. On loss the activity closes
                    // before any read or write, so no partial record is created.
                    if (!isNetworkAvailable()) {
                        Intent i = new Intent(GetKycNumber.this, NoInternet.class);
                        startActivity(i);
                        finish();
                        return;
                    }

                    // This test uses the raw text, while the lookup and the stored refercode use
                    // the trimmed text.
                    if (kyc_refer.getText().toString().equals("")) {

                        updateDb(0);

                    } else {

                        checkIfReferCodeIsCorrectOrNot();

                    }
                }
            }
        });


        // The ad is shown as soon as loading completes, which can happen while the user is still
        // filling in the form.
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
     * Reads the whole "users" node once and accepts the code only if it is a direct child key. A
     * wrong code writes nothing and leaves the form open for another try.
     */
    private void checkIfReferCodeIsCorrectOrNot() {


        FirebaseDatabase.getInstance().getReference()
                .child("users")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        // a key can't hold '.', '/', '#', '$', '[' or ']', so such a code names no user
                        if (kyc_refer.getText().toString().trim().matches(".*[./#$\\[\\]].*")
                                || !dataSnapshot.hasChild(kyc_refer.getText().toString().trim())) {
                            // No database write happens on this path; the user must correct the
                            // code and press submit again.
                            Toast.makeText(GetKycNumber.this, "Refer code is wrong", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GetKycNumber.this, "Refer code is Correct", Toast.LENGTH_SHORT).show();
                            updateDb(1);
                        }


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        // A cancelled read, for example one refused by database rules, also writes
                        // nothing.
                        Toast.makeText(GetKycNumber.this, "Try again!", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * referType 1 means a verified refer code and 0 means none; any other value does nothing.
     * Every write uses updateChildren, which replaces only the listed keys and leaves other
     * children of the node in place. No write waits for completion, so Home starts before the
     * server has confirmed anything.
     */
    private void updateDb(int referType) {

        if (referType == 1) {

            //values written in JSON Db

            Calendar cal = Calendar.getInstance();
            // The pattern gives eight digits, day then month then four-digit year, with no
            // separators. It uses the device's default time zone.
            SimpleDateFormat dMY = new SimpleDateFormat("ddMMyyyy");
            String date = dMY.format(cal.getTime());

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference ref1 = database.getReference("users").child(myReferCode);

            Map<String, Object> taskMap = new HashMap<String, Object>();
            taskMap.put("name", mAuth.getCurrentUser().getDisplayName());
            taskMap.put("email", mAuth.getCurrentUser().getEmail());
            taskMap.put("kycnumber", kyc_number.getText().toString());
            // Stored trimmed, so it equals the key used to find and credit the referrer below.
            taskMap.put("refercode", kyc_refer.getText().toString().trim());
            taskMap.put("myrefercode", myReferCode);
            // Money fields are stored as strings; the credit code reads a balance back by parsing
            // it with Integer.valueOf.
            taskMap.put("balance", "0");
            taskMap.put("totalwithdrawn", "0");

            taskMap.put("date", date);

            //reading data from db to add referpoints
            FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        // A missing node makes getValue() return null, and a non-numeric value
                        // makes Integer.valueOf throw. Either failure is caught, so no credit is
                        // sent and referred stays 0.
                        if (referred == 0) {
                            referPoint = Integer.valueOf(dataSnapshot.child("values").child("referpoints").getValue().toString());
                            points = Integer.valueOf(dataSnapshot.child("users").child(kyc_refer.getText().toString().trim()).child("balance").getValue().toString());
                            updateReferPoints();
                            referred = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void updateReferPoints() {

                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    DatabaseReference referencePoints = database.getReference("users").child(kyc_refer.getText().toString().trim());

                    Map<String, Object> updateTaskMap = new HashMap<String, Object>();

                    // The sum comes from the snapshot just read: a stored balance "40" and
                    // referpoints "10" write back "50" as a string.
                    updateTaskMap.put("balance", String.valueOf(points + referPoint));
                    referencePoints.updateChildren(updateTaskMap);


                    DatabaseReference refViewsUpdate =
                            database.getReference("users")
                                    .child(kyc_refer.getText().toString().trim())
                                    .child("referlist");

                    // push().getKey() makes a new unique key, so each referral adds its own entry
                    // rather than replacing an earlier one. Each entry holds only the new user's
                    // display name under "name", which Group reads.
                    DatabaseReference newRefViewRef = refViewsUpdate.child(refViewsUpdate.push().getKey());
                    Map<String, Object> referEntry = new HashMap<String, Object>();
                    referEntry.put("name", mAuth.getCurrentUser().getDisplayName());
                    newRefViewRef.updateChildren(referEntry);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // The device id is the map key, so updateChildren adds or replaces only this device's
            // entry under "deviceid" and keeps the others.
            DatabaseReference ref4 = database.getReference("deviceid");
            Map<String, Object> taskMap4 = new HashMap<String, Object>();
            taskMap4.put(deviceId, mAuth.getCurrentUser().getEmail());


            // task1 to task10 each get click, impression and download set to "0" under this user's
            // completedtaskinfo node.
            DatabaseReference ref10 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task1");
            Map<String, Object> taskMap10 = new HashMap<String, Object>();
            taskMap10.put("click", "0");
            taskMap10.put("impression", "0");
            taskMap10.put("download", "0");

            DatabaseReference ref11 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task2");
            Map<String, Object> taskMap11 = new HashMap<String, Object>();
            taskMap11.put("click", "0");
            taskMap11.put("impression", "0");
            taskMap11.put("download", "0");

            DatabaseReference ref12 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task3");
            Map<String, Object> taskMap12 = new HashMap<String, Object>();
            taskMap12.put("click", "0");
            taskMap12.put("impression", "0");
            taskMap12.put("download", "0");

            DatabaseReference ref13 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task4");
            Map<String, Object> taskMap13 = new HashMap<String, Object>();
            taskMap13.put("click", "0");
            taskMap13.put("impression", "0");
            taskMap13.put("download", "0");

            DatabaseReference ref14 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task5");
            Map<String, Object> taskMap14 = new HashMap<String, Object>();
            taskMap14.put("click", "0");
            taskMap14.put("impression", "0");
            taskMap14.put("download", "0");

            DatabaseReference ref15 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task6");
            Map<String, Object> taskMap15 = new HashMap<String, Object>();
            taskMap15.put("click", "0");
            taskMap15.put("impression", "0");
            taskMap15.put("download", "0");

            DatabaseReference ref16 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task7");
            Map<String, Object> taskMap16 = new HashMap<String, Object>();
            taskMap16.put("click", "0");
            taskMap16.put("impression", "0");
            taskMap16.put("download", "0");

            DatabaseReference ref17 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task8");
            Map<String, Object> taskMap17 = new HashMap<String, Object>();
            taskMap17.put("click", "0");
            taskMap17.put("impression", "0");
            taskMap17.put("download", "0");

            DatabaseReference ref18 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task9");
            Map<String, Object> taskMap18 = new HashMap<String, Object>();
            taskMap18.put("click", "0");
            taskMap18.put("impression", "0");
            taskMap18.put("download", "0");

            DatabaseReference ref19 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task10");
            Map<String, Object> taskMap19 = new HashMap<String, Object>();
            taskMap19.put("click", "0");
            taskMap19.put("impression", "0");
            taskMap19.put("download", "0");

            // The twelve writes are independent calls; none waits for another, and a failure of
            // one does not stop the rest.
            ref10.updateChildren(taskMap10);
            ref11.updateChildren(taskMap11);
            ref12.updateChildren(taskMap12);
            ref13.updateChildren(taskMap13);
            ref14.updateChildren(taskMap14);
            ref15.updateChildren(taskMap15);
            ref16.updateChildren(taskMap16);
            ref17.updateChildren(taskMap17);
            ref18.updateChildren(taskMap18);
            ref19.updateChildren(taskMap19);

            ref4.updateChildren(taskMap4);
            ref1.updateChildren(taskMap);


            Intent i = new Intent(GetKycNumber.this, Home.class);
            // Passes the untrimmed refer-code text on to Home.
            i.putExtra("referid", kyc_refer.getText().toString());

            startActivity(i);
            finish();

        } else if (referType == 0) {

            //values written in JSON Db

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dMY = new SimpleDateFormat("ddMMyyyy");
            String date = dMY.format(cal.getTime());

            // Same writes as the referred branch, except there is no refercode field and no read
            // or credit for a referrer.
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference ref1 = database.getReference("users").child(myReferCode);

            Map<String, Object> taskMap = new HashMap<String, Object>();
            taskMap.put("name", mAuth.getCurrentUser().getDisplayName());
            taskMap.put("email", mAuth.getCurrentUser().getEmail());
            taskMap.put("kycnumber", kyc_number.getText().toString());
            taskMap.put("myrefercode", myReferCode);
            taskMap.put("balance", "0");
            taskMap.put("totalwithdrawn", "0");
            taskMap.put("date", date);

            DatabaseReference ref4 = database.getReference("deviceid");
            Map<String, Object> taskMap4 = new HashMap<String, Object>();
            taskMap4.put(deviceId, mAuth.getCurrentUser().getEmail());


            DatabaseReference ref10 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task1");
            Map<String, Object> taskMap10 = new HashMap<String, Object>();
            taskMap10.put("click", "0");
            taskMap10.put("impression", "0");
            taskMap10.put("download", "0");

            DatabaseReference ref11 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task2");
            Map<String, Object> taskMap11 = new HashMap<String, Object>();
            taskMap11.put("click", "0");
            taskMap11.put("impression", "0");
            taskMap11.put("download", "0");

            DatabaseReference ref12 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task3");
            Map<String, Object> taskMap12 = new HashMap<String, Object>();
            taskMap12.put("click", "0");
            taskMap12.put("impression", "0");
            taskMap12.put("download", "0");

            DatabaseReference ref13 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task4");
            Map<String, Object> taskMap13 = new HashMap<String, Object>();
            taskMap13.put("click", "0");
            taskMap13.put("impression", "0");
            taskMap13.put("download", "0");

            DatabaseReference ref14 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task5");
            Map<String, Object> taskMap14 = new HashMap<String, Object>();
            taskMap14.put("click", "0");
            taskMap14.put("impression", "0");
            taskMap14.put("download", "0");

            DatabaseReference ref15 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task6");
            Map<String, Object> taskMap15 = new HashMap<String, Object>();
            taskMap15.put("click", "0");
            taskMap15.put("impression", "0");
            taskMap15.put("download", "0");

            DatabaseReference ref16 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task7");
            Map<String, Object> taskMap16 = new HashMap<String, Object>();
            taskMap16.put("click", "0");
            taskMap16.put("impression", "0");
            taskMap16.put("download", "0");

            DatabaseReference ref17 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task8");
            Map<String, Object> taskMap17 = new HashMap<String, Object>();
            taskMap17.put("click", "0");
            taskMap17.put("impression", "0");
            taskMap17.put("download", "0");

            DatabaseReference ref18 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task9");
            Map<String, Object> taskMap18 = new HashMap<String, Object>();
            taskMap18.put("click", "0");
            taskMap18.put("impression", "0");
            taskMap18.put("download", "0");

            DatabaseReference ref19 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task10");
            Map<String, Object> taskMap19 = new HashMap<String, Object>();
            taskMap19.put("click", "0");
            taskMap19.put("impression", "0");
            taskMap19.put("download", "0");

            ref10.updateChildren(taskMap10);
            ref11.updateChildren(taskMap11);
            ref12.updateChildren(taskMap12);
            ref13.updateChildren(taskMap13);
            ref14.updateChildren(taskMap14);
            ref15.updateChildren(taskMap15);
            ref16.updateChildren(taskMap16);
            ref17.updateChildren(taskMap17);
            ref18.updateChildren(taskMap18);
            ref19.updateChildren(taskMap19);

            ref4.updateChildren(taskMap4);
            ref1.updateChildren(taskMap);

            Intent i = new Intent(GetKycNumber.this, Home.class);
            // An empty referid tells Home that no refer code was used.
            i.putExtra("referid", "");
            startActivity(i);
            finish();
        }
    }



    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * needs.
     */
    public void onClickBackItem(View view) {
        onBackPressed();
    }
    /**
     * Returns false when there is no active network, since getActiveNetworkInfo() then returns
     * null, and also when the active network is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Creates the interstitial and starts loading it. The listener that shows the ad is attached
     * afterwards in onCreate.
     */
    private void LoadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
