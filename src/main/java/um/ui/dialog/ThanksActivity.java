/*
 * Shows the activity_thanks layout, starts loading an interstitial ad and finishes itself two
 * seconds later through a task posted on AsyncRunner. ThanksAdCallback shows the ad once it loads,
 * and onDestroy releases the ad object that loadAd created.
 */
package um.ui.dialog;

import android.os.Bundle;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.uniteman.ad.InterstitialAd;

import um.async.AsyncRunner;
import um.ui.base.BaseActivity;

public final class ThanksActivity extends BaseActivity {

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);

        loadAd();

        AsyncRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThanksActivity.this.finish();
            }
        }, 2000L);
    }

    private void loadAd() {
        interstitialAd = new InterstitialAd();
        interstitialAd.load(this, "", new ThanksAdCallback());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        interstitialAd.destroy();
    }
}
