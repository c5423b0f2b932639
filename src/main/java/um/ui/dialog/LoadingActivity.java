/*
 * Covers the screen with a looping ad animation while an interstitial loads, then shows the ad
 * when it arrives. The activity is the ad's listener: a failed load or a closed ad finishes it,
 * and onDestroy stops the animation and releases the ad.
 */
package um.ui.dialog;

import android.animation.ValueAnimator;
import android.os.Bundle;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.uniteman.ad.InterstitialAd;

import um.ui.base.BaseActivity;
import um.ui.widget.FrameImageView;
import um.util.ImageResources;

/**
 * Plays the ad animation while an interstitial loads, and closes when the ad is over or fails.
 */
public class LoadingActivity extends BaseActivity implements InterstitialAd.Listener {
    private FrameImageView loadingView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        loadingView = findViewById(R.id.frame_iv);
        loadingView.setAnimationFrames(ImageResources.getInstance().getAdFrames());
        // ValueAnimator.INFINITE is -1, which FrameImageView treats as repeat forever, so the
        // frames loop until onDestroy stops them.
        loadingView.setRepeatCount(ValueAnimator.INFINITE);
        loadingView.startAnimation();
        interstitialAd = new InterstitialAd();
        interstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", this);
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        // The activity stays open beneath the shown ad and waits for onAdClosed.
        ad.show();
    }

    @Override
    public void onAdFailed(InterstitialAd ad, String error) {
        finish();
    }

    @Override
    public void onAdOpened(InterstitialAd ad) {
    }

    @Override
    public void onAdClicked(InterstitialAd ad) {
    }

    @Override
    public void onAdClosed(InterstitialAd ad) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingView.stopAnimation();
        interstitialAd.destroy();
    }
}
