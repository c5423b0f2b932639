// Stand-in for the ad network's interstitial ad: no ad service in this build, so every load fails at once.
package com.uniteman.ad;

import android.content.Context;

public class InterstitialAd {

    public interface Listener {
        void onAdLoaded(InterstitialAd ad);

        void onAdFailed(InterstitialAd ad, String error);

        void onAdOpened(InterstitialAd ad);

        void onAdClicked(InterstitialAd ad);

        void onAdClosed(InterstitialAd ad);
    }

    public InterstitialAd() {
    }

    public void load(Context context, String unitId, Listener listener) {
        listener.onAdFailed(this, "no ad service in this build");
    }

    public void show() {
        // Nothing is ever loaded, so there is nothing to show.
    }

    public void destroy() {
    }
}
