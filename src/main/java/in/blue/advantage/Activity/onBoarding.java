/*
 * Signs the user in with a Google account, exchanges it for a Firebase credential, then picks the
 * next screen by which account is bound to this device. The sign-in button checks connectivity
 * before launching the Google picker with RC_SIGN_IN; onActivityResult matches that code, extracts
 * the account and hands it to firebaseAuthWithGoogle. On success checkDeviceAccount reads the
 * deviceid node once, which maps an ANDROID_ID to an email: an unbound device goes to
 * GetKycNumber, a device bound to this email goes to Home, and a device bound to another email is
 * signed back out.
 */
package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.blue.advantage.R;

public class onBoarding extends AppCompatActivity {

    private static final String TAG = "onBoarding Activity";
    /**
     * Request code tying the sign-in intent to onActivityResult; results with any other code are
     * handled only by the superclass.
     */
    private static final int RC_SIGN_IN = 9001;
    GoogleSignInClient mGoogleSignInClient;
    FirebaseAuth mAuth;
    String deviceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);


        // ANDROID_ID is the key looked up under deviceid, so it must be read before
        // checkDeviceAccount runs.
        deviceId= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Requesting an ID token for the web client ID is what gives acct.getIdToken() a token
        // that GoogleAuthProvider can turn into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the sign-in flow is not started; the user sees a toast and
                // can tap again.
                if (!isNetworkAvailable()) {
                    Toast.makeText(onBoarding.this, "Connect to internet nd try again!", Toast.LENGTH_SHORT).show();
                } else {
                    signIn();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                Toast.makeText(this, "something went wrong!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }



    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, check which account is bound to this device
                            Log.d(TAG, "signInWithCredential:success");
                            checkDeviceAccount();

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(onBoarding.this, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    private void checkDeviceAccount() {
        // A single-value read: the device binding is checked once per sign-in rather than watched.
        DatabaseReference deviceRef = FirebaseDatabase.getInstance().getReference().child("deviceid");
        deviceRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // No entry for this device means it has never been bound, so the user is sent on
                // to the KYC number screen.
                if (!dataSnapshot.hasChild(deviceId)) {
                    Intent i = new Intent(getApplicationContext(), GetKycNumber.class);
                    startActivity(i);
                    finish();
                } else {
                    // The stored value is compared as a string with the signed-in Firebase user's
                    // email, so only an exact match, case included, reaches Home.
                    if (dataSnapshot.child(deviceId).getValue().toString().equals(mAuth.getCurrentUser().getEmail())) {
                        Intent i = new Intent(getApplicationContext(), Home.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(onBoarding.this, "Another account exist on this device!", Toast.LENGTH_SHORT).show();
                        // Signing out leaves the user on this screen with no Firebase session, so
                        // they can pick a different account.
                        mAuth.signOut();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read leaves the user signed in to Firebase but still on this screen.
                Toast.makeText(onBoarding.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });

    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
