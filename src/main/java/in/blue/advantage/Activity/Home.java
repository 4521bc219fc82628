/*
 * Main signed-in screen: it shows a banner ad and a WebView page, fills the navigation drawer
 * header from the current Firebase user, and routes drawer items and thirteen tile handlers to
 * other screens. onCreate derives the user's refer code from the last six UID characters and uses
 * it as the key of the users/<code> node. DateCheck keeps a value listener on that node, and when
 * the node's stored date differs from today, updateAllTasks writes the new date and zeroes the
 * counters of ten tasks. An auth state listener sends the user to onboarding once sign-out leaves
 * no current user. onDestroy detaches both listeners, and a signed-in user must exist before
 * onCreate runs.
 */
package in.blue.advantage.Activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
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

public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "Home";
    private static final int RC_SIGN_IN = 123;
    FirebaseAuth mAuth;
    AdView mAdView;
    WebView mWebview;
    TextView header_name,header_refercode;
    CircleImageView header_image;
    DatabaseReference mDatabase;
    DatabaseReference mDatabaseReference;
    Integer points;
    Integer referPoint;
    String myReferCode;
    String referalId;
    /**
     * Recreated on each date check. The ddMMyyyy pattern always gives eight digits: day, then
     * month, then four-digit year, each zero-padded.
     */
    SimpleDateFormat simpledateformat;
    /**
     * Set once when DateCheck runs and not refreshed by later listener callbacks; every stored
     * date is compared against this value.
     */
    String TodayDate;
    /**
     * Raw date string last read from the user's node.
     */
    String savedDate;
    /**
     * Formatted at the moment a reset is triggered; updateAllTasks writes it back as the node's
     * date.
     */
    String currentDate;
    /**
     * Kept so onDestroy can detach it; until then it stays active for the whole life of the
     * activity.
     */
    ValueEventListener dateListener;
    /**
     * Held in a field so the same instance can be removed in onDestroy.
     */
    FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * backPressState is 0 until the first exit toast, then 1. Nothing sets it back to 0.
     */
    int referred = 0;
    int backPressState = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");

        mAuth = FirebaseAuth.getInstance();

        AdView mAdView1 = new AdView(this);
        mAdView1.setAdSize(AdSize.BANNER);
        mAdView1.setAdUnitId(getString(R.string.banner));

        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mWebview = findViewById(R.id.webview);
        // Wide viewport lets the page's viewport meta tag set the layout width instead of forcing
        // the screen width.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.loadUrl("https://app-news.example/");

        // Keep link navigation inside the WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView mWebview, WebResourceRequest request) {
                    mWebview.loadUrl(request.getUrl().toString());
                    return true;
                }
            });
        } else {
            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView mWebview, String url) {
                    mWebview.loadUrl(url);
                    return true;
                }
            });
        }
        // The refer code is the last six characters of the UID; for example, a 28-character UID
        // yields substring(22). A null current user or a UID shorter than six characters throws
        // here. The same code is this user's key under users.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length()-6);
        mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("users").child(myReferCode);

        // finish() does not end onCreate, so the setup below still runs even after NoInternet is
        // started.
        if (!isNetworkAvailable()) {
            Intent noInternet = new Intent(Home.this, NoInternet.class);
            startActivity(noInternet);
            finish();
        }

        // Must come after mDatabaseReference is assigned, because DateCheck attaches its listener
        // to that reference.
        DateCheck();


        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Create channel to show notifications.
        String channelId = "my_channel_01";
        String channelName = "BlueAd";

        // Channels exist only from API 26. Creating a channel with an id that already exists does
        // not add a duplicate, so running this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("BlueAd");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);

        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Index 0 is the first header view inflated into the NavigationView.
        View headerView = navigationView.getHeaderView(0);
        header_name = headerView.findViewById(R.id.name_header);
        header_refercode = headerView.findViewById(R.id.refercode_header);
        header_image = headerView.findViewById(R.id.imageView_header);

        header_name.setText(mAuth.getCurrentUser().getDisplayName());
        header_refercode.setText("Refer code : "+myReferCode);
        Uri imageUri = mAuth.getCurrentUser().getPhotoUrl();
        // Picasso shows the user placeholder while loading and keeps it when getPhotoUrl() returns
        // null.
        Picasso.get().load(imageUri).placeholder(R.drawable.user).into( header_image );

        navigationView.setNavigationItemSelectedListener(this);
        // listener for log out
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // Fires on registration and on each auth change, and only the no-user case acts.
                // The drawer's sign-out confirmation therefore ends here: the user is sent to
                // onboarding and Home closes.
                if (user == null) {
                    Toast.makeText(Home.this,"Logged out",Toast.LENGTH_SHORT).show();
                    Intent intentMain = new Intent(Home.this.getApplicationContext(), onBoarding.class);
                    startActivity(intentMain);
                    finish();
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without removal, dateListener would keep firing on every change under users/<code> after
        // this activity is gone.
        mAuth.removeAuthStateListener(mAuthListener);
        mDatabaseReference.removeEventListener(dateListener);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first, so closing it never counts toward the exit
        // toast.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(backPressState==0){
            Toast.makeText(Home.this,"Press again to Exit!",Toast.LENGTH_SHORT).show();
            backPressState=1;
        } else if(backPressState==1){
            finish();
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each screen item starts its activity and finishes Home, so back from those screens
        // cannot return to this instance. nav_home restarts Home itself, which re-runs onCreate
        // and the date check.
        if (id == R.id.nav_home) {
            Intent accountIntent = new Intent(getApplicationContext(), Home.class);
            startActivity(accountIntent);
            finish();
        } else if(id == R.id.nav_task){
            Intent homeIntent = new Intent(getApplicationContext(), TaskActivity.class);
            startActivity(homeIntent);
            finish();
        } else if(id == R.id.nav_group){
            Intent homeIntent = new Intent(getApplicationContext(), Group.class);
            startActivity(homeIntent);
            finish();
        } else if (id == R.id.nav_paytm) {
            Intent historyIntent = new Intent(getApplicationContext(), Paytm.class);
            startActivity(historyIntent);
            finish();
        } else if(id == R.id.nav_paytmhistory){
            Intent fHistoryIntent = new Intent(getApplicationContext(), PaytmHistory.class);
            startActivity(fHistoryIntent);
            finish();
        } else if(id == R.id.nav_notification){
            Intent notificationIntent = new Intent(getApplicationContext(), in.blue.advantage.Activity.Notification.class);
            startActivity(notificationIntent);
            finish();
        } else if (id == R.id.nav_invite) {
            Intent shareIntent = new Intent(getApplicationContext(), Invite.class);
            startActivity(shareIntent);
            finish();
        } else if (id == R.id.nav_Contact) {
            Intent ContactUsIntent = new Intent(getApplicationContext(), ContactUs.class);
            startActivity(ContactUsIntent);
            finish();
        } else if (id == R.id.nav_Rate) {
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as a separate task. If no app handles the market: scheme, the
            // catch falls back to the web listing for the same package. Home stays open in this
            // case.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        } else if (id == R.id.nav_signout) {
            // Nothing is signed out until yes is pressed; the auth listener from onCreate then
            // handles the navigation. No only dismisses the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure you want to signout?");
            alertDialogBuilder.setPositiveButton("yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FirebaseAuth.getInstance().signOut();
                        }
                    });

            alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }

        // This runs for every item, including Rate and sign-out where Home stays open. Returning
        // true marks the item as handled and selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Resets the daily task counters when the stored date differs from today
    private void DateCheck(){
        Calendar calendarCurrent = Calendar.getInstance();
        simpledateformat = new SimpleDateFormat("ddMMyyyy");
        // Computed once here and reused by every later callback of the listener below.
        TodayDate  = simpledateformat.format(calendarCurrent.getTime());

        // The listener receives the node's current value once and then again on each change
        // anywhere under users/<code>, including the writes made by updateAllTasks.
        dateListener = mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // If the node has no date child, getValue() returns null, toString() throws,
                    // and the catch below skips the reset.
                    savedDate = dataSnapshot.child("date").getValue().toString();
                    // Dates are compared as ints, not strings, so a stored value that lost its
                    // leading zero still matches: "01" followed by the rest parses to the same int
                    // as the digits without the 0. Any difference, earlier or later, triggers a
                    // reset. A non-numeric stored date throws NumberFormatException, which is
                    // caught and leaves the counters alone.
                    if (!(Integer.valueOf(TodayDate).equals(Integer.valueOf(savedDate)))) {
                        Calendar calendarCurrent = Calendar.getInstance();
                        simpledateformat = new SimpleDateFormat("ddMMyyyy");
                        currentDate = simpledateformat.format(calendarCurrent.getTime());
                        updateAllTasks();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Stamps the node with currentDate and resets click, impression and download under
     * completedtaskinfo/task1 to task10. updateChildren merges only the named keys, so other
     * children of each node stay as they are. Values are written as the string "0", not a number.
     * The eleven writes are separate calls and are not applied atomically.
     */
    private void updateAllTasks(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        DatabaseReference myRef = database.getReference("users").child(myReferCode);
        Map<String,Object> updateTime = new HashMap<>();
        updateTime.put("date",currentDate);

        DatabaseReference myRef1 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task1");
        Map<String, Object> update1 = new HashMap<>();
        update1.put("click", "0");
        update1.put("impression", "0");
        update1.put("download", "0");

        DatabaseReference myRef2 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task2");
        Map<String, Object> update2 = new HashMap<>();
        update2.put("click", "0");
        update2.put("impression", "0");
        update2.put("download", "0");

        DatabaseReference myRef3 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task3");
        Map<String, Object> update3 = new HashMap<>();
        update3.put("click", "0");
        update3.put("impression", "0");
        update3.put("download", "0");

        DatabaseReference myRef4 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task4");
        Map<String, Object> update4 = new HashMap<>();
        update4.put("click", "0");
        update4.put("impression","0");
        update4.put("download", "0");

        DatabaseReference myRef5 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task5");
        Map<String, Object> update5 = new HashMap<>();
        update5.put("click", "0");
        update5.put("impression","0");
        update5.put("download", "0");

        DatabaseReference myRef6 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task6");
        Map<String, Object> update6 = new HashMap<>();
        update6.put("click", "0");
        update6.put("impression","0");
        update6.put("download", "0");

        DatabaseReference myRef7 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task7");
        Map<String, Object> update7 = new HashMap<>();
        update7.put("click", "0");
        update7.put("impression","0");
        update7.put("download", "0");

        DatabaseReference myRef8 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task8");
        Map<String, Object> update8 = new HashMap<>();
        update8.put("click", "0");
        update8.put("impression","0");
        update8.put("download", "0");

        DatabaseReference myRef9 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task9");
        Map<String, Object> update9 = new HashMap<>();
        update9.put("click", "0");
        update9.put("impression","0");
        update9.put("download", "0");

        DatabaseReference myRef10 = database.getReference("users").child(myReferCode).child("completedtaskinfo").child("task10");
        Map<String, Object> update10 = new HashMap<>();
        update10.put("click", "0");
        update10.put("impression","0");
        update10.put("download", "0");

        // The date is written before the counters. The listener on this same node then sees
        // today's date on its next call, so the counter writes that follow do not start another
        // reset.
        myRef.updateChildren(updateTime);

        myRef1.updateChildren(update1);
        myRef2.updateChildren(update2);
        myRef3.updateChildren(update3);
        myRef4.updateChildren(update4);
        myRef5.updateChildren(update5);
        myRef6.updateChildren(update6);
        myRef7.updateChildren(update7);
        myRef8.updateChildren(update8);
        myRef9.updateChildren(update9);
        myRef10.updateChildren(update10);


    }
    // Network check
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network; isConnected also
        // treats a network that is still connecting as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Layout onClick handlers for the thirteen tiles. Each opens info with its tile number, 1 to
     * 13, in the "number" extra, and Home stays open beneath it.
     */
    public void onClickOne(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",1);
        startActivity(intent);
    }

    public void onClickTwo(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",2);
        startActivity(intent);
    }

    public void onClickThree(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",3);
        startActivity(intent);
    }

    public void onClickFour(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",4);
        startActivity(intent);
    }

    public void onClickFive(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",5);
        startActivity(intent);
    }

    public void onClickSix(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",6);
        startActivity(intent);
    }

    public void onClickSeven(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",7);
        startActivity(intent);
    }

    public void onClickEight(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",8);
        startActivity(intent);
    }

    public void onClickNine(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",9);
        startActivity(intent);
    }

    public void onClickTen(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",10);
        startActivity(intent);
    }

    public void onClickEleven(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",11);
        startActivity(intent);
    }

    public void onClickTwelve(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",12);
        startActivity(intent);
    }

    public void onClickThirteen(View view) {
        Intent intent = new Intent(Home.this,info.class);
        intent.putExtra("number",13);
        startActivity(intent);
    }
}
