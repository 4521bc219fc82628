package in.blue.advantage.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import in.blue.advantage.R;

/**
 * Shows how to reach the app's support. Back returns to Home, as from every drawer screen.
 */
public class ContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }

    /**
     * This is the handler for the Back view, so it behaves the same as the system back key.
     */
    public void onClickBackItem(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Home is opened explicitly instead of popping the back stack, and this screen finishes so
        // it does not stay under Home.
        Intent i = new Intent(getApplicationContext(), Home.class);
        startActivity(i);
        finish();
    }
}
