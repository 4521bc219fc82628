/*
 * Shown when another screen finds no connection. Its retry button re-checks connectivity; once
 * connected it opens a new Home and finishes, otherwise it asks the user to connect.
 */
package in.blue.advantage.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import in.blue.advantage.R;

public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        FloatingActionButton retryFAB = findViewById(R.id.retryFAB);
        retryFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()){
                    Intent homeIntent = new Intent(NoInternet.this, Home.class);
                    startActivity(homeIntent);
                    // Finishing keeps this screen off the back stack, so back from Home cannot
                    // land here.
                    finish();
                } else
                    Toast.makeText(NoInternet.this,"Please connect to internet and try again!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Network check
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is none, and a network that is still connecting also
        // counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
