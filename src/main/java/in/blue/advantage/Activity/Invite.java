/*
 * Shows the user's refer code, derived as in Home from the last six UID characters, and copies it
 * to the clipboard when tapped. The share button sends an invite message that contains the app's
 * store link and the code. A banner ad loads from the layout, and an interstitial ad is requested
 * in onCreate and shown as soon as its listener reports that it has loaded. Back navigation always
 * starts a fresh Home and finishes this screen.
 */
package in.blue.advantage.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;

import in.blue.advantage.R;

public class Invite extends AppCompatActivity {

    TextView inviteCode;
    String myReferCode;
    FirebaseAuth mAuth;
    AdView mAdView;
    Button shareBtn;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        inviteCode = findViewById(R.id.refercode_tv);
        shareBtn = findViewById(R.id.shareBtn);
        mAuth = FirebaseAuth.getInstance();


        LoadInterstitialAd();

        AdView mAdView1 = new AdView(this);
        mAdView1.setAdSize(AdSize.BANNER);
        mAdView1.setAdUnitId(getString(R.string.banner));

        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Requires a signed-in user whose UID has at least six characters. The result must equal
        // the key Home uses under users.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length()-6);

        // finish() does not return from onCreate, so the views below are still set up.
        if (!isNetworkAvailable()) {
            Intent noInternet = new Intent(Invite.this, NoInternet.class);
            startActivity(noInternet);
            finish();
        }

        inviteCode.setText(myReferCode);

        inviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The label only describes the clip; the copied text is the code alone.
                ClipData clip = ClipData.newPlainText("Refer Code", myReferCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Invite.this,"Refer Code Copied",Toast.LENGTH_SHORT).show();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "Download BlueAd an Earning app in which you can earn money by completing some small tasks. Please download BlueAd and enter my refer code to start earning. Check out BlueAd App at: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n Refer Code : "+myReferCode);
                intent.setType("text/plain");
                // The activity is started from the application context rather than this activity,
                // which requires FLAG_ACTIVITY_NEW_TASK. No chooser is wrapped around the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });

        // The listener is attached after loadAd has already been called. Loading is asynchronous,
        // so onAdLoaded still arrives here and shows the ad at once over this screen.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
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
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Home finishes itself when it opens this screen, so back starts a new Home instead of
        // returning to one.
        Intent homeIntent = new Intent(getApplicationContext(), Home.class);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Layout onClick handler for the on-screen back item; it behaves exactly like the system back
     * button.
     */
    public void onClickBackItem(View view) {
        onBackPressed();
    }

    // Network check
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Must run before setAdListener in onCreate, because that call dereferences the field created
     * here.
     */
    private  void LoadInterstitialAd(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
