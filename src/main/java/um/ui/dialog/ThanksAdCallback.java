/*
 * Ad listener used by ThanksActivity that shows an interstitial as soon as it finishes loading and
 * ignores every other event. Its package-private constructor limits creation to this package.
 */
package um.ui.dialog;

import com.uniteman.ad.InterstitialAd;

public final class ThanksAdCallback
        implements InterstitialAd.Listener {

    ThanksAdCallback() {
    }

    @Override
    public void onAdOpened(InterstitialAd interstitialAd) {
    }

    @Override
    public void onAdClosed(InterstitialAd interstitialAd) {
    }

    @Override
    public void onAdClicked(InterstitialAd interstitialAd) {
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            interstitialAd.show();
        }

    }

    @Override
    public void onAdFailed(InterstitialAd interstitialAd, String errMsg) {
    }
}
