/*
 * Shows one task's target impression, click and download counts next to the signed-in user's
 * completed counts, and passes both to AdActivity when the start button is tapped. onCreate works
 * out the task number and the user key, then checkChanges attaches a listener whose onDataChange
 * fills the six text views and runs calculateRemaining before checkIfCompleted. The text views are
 * the shared state: both helpers and the click handler parse integers back out of them. onDestroy
 * detaches the listener, and back navigation returns to TaskActivity.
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.blue.advantage.R;

public class TaskView extends AppCompatActivity {


    /**
     * Remaining counts are totals minus completed counts, set by calculateRemaining; position is
     * the one-based task number used in the "task"+position keys.
     */
    Integer remainingImp, remainingClk, remainingDnld, position;
    FirebaseAuth mAuth;
    TextView totalImp, totalClk, totalDnld, completedClk, completedImp, completedDnld;
    int isComplete=0;
    Button startBtn;
    LinearLayout linearLayout;
    String deviceId,myReferCode;
    ValueEventListener taskListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);
        mAuth=FirebaseAuth.getInstance();
        totalImp=findViewById(R.id.remaining_imp);
        totalClk=findViewById(R.id.remaining_clk);
        totalDnld=findViewById(R.id.remaining_dnld);
        completedClk=findViewById(R.id.completed_clk);
        completedDnld=findViewById(R.id.completed_dnld);
        completedImp=findViewById(R.id.completed_imp);
        linearLayout=findViewById(R.id.linearTaskview);
        startBtn=findViewById(R.id.startBtn);
        if (!isNetworkAvailable()){
            Intent intent=new Intent(TaskView.this,NoInternet.class);
            startActivity(intent);
            finish();
        }
        deviceId= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The user's node under "users" is keyed by the last six characters of the Firebase uid,
        // so a 28-character uid yields characters 22 through 27.
        myReferCode =mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length()-6);
        // The extra holds a zero-based index as a string, and adding one gives the task key, so
        // "0" reads task1.
        position = Integer.valueOf(getIntent().getExtras().getString("position"))+1;
        checkChanges();


        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TaskView.this,AdActivity.class);
                intent.putExtra("tasknumber",position);
                // Completed counts are parsed back from the text views that onDataChange filled,
                // and the remaining counts come from the fields calculateRemaining set.
                intent.putExtra("viewcount",Integer.valueOf(completedImp.getText().toString()));
                intent.putExtra("presscount",Integer.valueOf(completedClk.getText().toString()));
                intent.putExtra("downloadcount",Integer.valueOf(completedDnld.getText().toString()));

                intent.putExtra("remainView",remainingImp);
                intent.putExtra("remainClk",remainingClk);
                intent.putExtra("remainDnld",remainingDnld);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so leaving AdActivity does
                // not return here; onDestroy still runs and detaches the listener.
                finish();
            }
        });



    }




    /**
     * Listens on the database root, so a change anywhere re-runs the refresh until onDestroy
     * removes the listener.
     */
    private void checkChanges(){
        DatabaseReference userRef=FirebaseDatabase.getInstance().getReference();
        taskListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               // A missing node makes getValue() return null and toString() throw. The task can't
               // be read then, so the start button is hidden and cannot pass on unread counts.
               try {

                   // Task totals come from task/taskdetails/taskN and completed counts from
                   // users/<code>/completedtaskinfo/taskN, both read from the same root snapshot.
                   totalImp.setText(dataSnapshot.child("task").child("taskdetails").child("task"+position).child("impression").getValue().toString());
                   totalClk.setText(dataSnapshot.child("task").child("taskdetails").child("task"+position).child("click").getValue().toString());
                   totalDnld.setText(dataSnapshot.child("task").child("taskdetails").child("task"+position).child("download").getValue().toString());

                   completedClk.setText(dataSnapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task"+position).child("click").getValue().toString());
                   completedDnld.setText(dataSnapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task"+position).child("download").getValue().toString());
                   completedImp.setText(dataSnapshot.child("users").child(myReferCode).child("completedtaskinfo").child("task"+position).child("impression").getValue().toString());

                   // calculateRemaining must run only after all six views are set, since it parses
                   // their text.
                   calculateRemaining();
                   checkIfCompleted();

               }
               catch (Exception e){
                   e.printStackTrace();
                   startBtn.setVisibility(View.GONE);
               }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void checkIfCompleted() {
        // The button stays visible while any completed count is below its total and is hidden only
        // when impressions, clicks and downloads all reach their totals, e.g. 10/10, 5/5 and 2/2;
        // with 9 of 10 impressions the first branch matches and it stays.
        if (Integer.valueOf(completedImp.getText().toString())<Integer.valueOf(totalImp.getText().toString())){
            isComplete=0;
        }
        else if (Integer.valueOf(completedClk.getText().toString())<Integer.valueOf(totalClk.getText().toString())){
            isComplete=0;
        }
        else if (Integer.valueOf(completedDnld.getText().toString())<Integer.valueOf(totalDnld.getText().toString())){
            isComplete=0;
        }
        else {
            startBtn.setVisibility(View.GONE);
        }
    }

    private void calculateRemaining(){
        // Each remaining value is total minus completed, so a total of 10 clicks with 4 done gives
        // 6.
        remainingClk=Integer.valueOf(totalClk.getText().toString())-Integer.valueOf(completedClk.getText().toString());
        remainingImp=Integer.valueOf(totalImp.getText().toString())-Integer.valueOf(completedImp.getText().toString());
        remainingDnld=Integer.valueOf(totalDnld.getText().toString())-Integer.valueOf(completedDnld.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener was added on the root reference, so it is removed from that same location.
        FirebaseDatabase.getInstance().getReference().removeEventListener(taskListener);
    }

    public void onClickBackItem(View view){
        onBackPressed();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network at all or when the active one reports no
        // live connection.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Back goes to TaskActivity and finishes this screen instead of returning to whatever
        // screen was below it.
        Intent intent=new Intent(getApplicationContext(),TaskActivity.class);
        startActivity(intent);
        finish();
    }
}
