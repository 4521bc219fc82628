/*
 * Shows one of thirteen string resources chosen by the "number" extra, under a banner ad loaded
 * into the layout's AdView. num starts at 0 and stays 0 if the extras bundle is missing, because
 * the resulting exception is caught, and getInt also yields 0 for an absent key.
 */
package in.blue.advantage.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import in.blue.advantage.R;

public class info extends AppCompatActivity {

    AdView mAdView;
    TextView infoText;
    /**
     * Boxed, but compared with == only against int literals, which unboxes it to a numeric
     * comparison.
     */
    Integer num = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        infoText=findViewById(R.id.textInfo);

        try {
            num=getIntent().getExtras().getInt("number");
        }catch (Exception e){
            e.printStackTrace();
        }
        AdView adView=new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner));
        // The banner that is shown is the AdView declared in the layout, loaded with a default
        // request.
        mAdView=findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Values 1 through 13 each select one text; 0 or any other number matches no branch and
        // leaves the layout's text as it is.
        if (num==1){
            infoText.setText(R.string.textone);
        }
        if (num==2){
            infoText.setText(R.string.texttwo);
        }
        if (num==3){
            infoText.setText(R.string.textthree);
        }
        if (num==4){
            infoText.setText(R.string.textfour);
        }
        if (num==5){
            infoText.setText(R.string.textfive);
        }
        if (num==6){
            infoText.setText(R.string.textsix);
        }
        if (num==7){
            infoText.setText(R.string.textseven);
        }
        if (num==8){
            infoText.setText(R.string.texteight);
        }
        if (num==9){
            infoText.setText(R.string.textnine);
        }
        if (num==10){
            infoText.setText(R.string.textten);
        }
        if (num==11){
            infoText.setText(R.string.texteleven);
        }
        if (num==12){
            infoText.setText(R.string.texttwelve);
        }
        if (num==13){
            infoText.setText(R.string.textthirteen);
        }



    }
}
