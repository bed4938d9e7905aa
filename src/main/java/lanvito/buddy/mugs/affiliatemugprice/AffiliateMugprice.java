/*
 * Sets the affiliate mug price layout, then builds an empty AdRequest and loads a banner into the
 * layout's adView when the screen is created.
 */
package lanvito.buddy.mugs.affiliatemugprice;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lanvito.buddy.R;

public class AffiliateMugprice extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.affiliatemugprice);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

}
