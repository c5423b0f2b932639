// Stand-in for the ad network's full-screen ad: a plain dialog with a label and a close button.
package com.uniteman.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a fixed "Ad" label with a Close button, and tells the InterstitialAd whose id the intent
 * carries when the screen opens and closes.
 */
public class AdActivity extends Activity {

    static final String EXTRA_AD = "ad";

    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        TextView label = new TextView(this);
        label.setText("Ad");
        label.setTextSize(32);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.rgb(255, 224, 130));
        label.setGravity(Gravity.CENTER);
        label.setPadding(96, 96, 96, 96);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(label);
        content.addView(close);
        setContentView(content);
        ad = InterstitialAd.take(getIntent().getIntExtra(EXTRA_AD, 0));
        if (ad != null) {
            ad.opened();
        }
    }

    @Override
    public void finish() {
        super.finish();
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        close();
    }

    private void close() {
        if (ad != null) {
            ad.closed();
            ad = null;
        }
    }
}
