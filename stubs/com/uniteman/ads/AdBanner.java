// Stand-in for the ad network's banner ad: no ad service in this build, so every load fails at once.
package com.uniteman.ads;

import android.view.View;

public class AdBanner {

    public interface AdBannerListener {
        void onAdLoaded(AdBanner ad);

        void onAdFailed(AdBanner ad, String error);

        void onAdClicked(AdBanner ad);

        void onAdOpened(AdBanner ad);

        void onAdClosed(AdBanner ad);
    }

    public AdBanner() {
    }

    public void load(String unitId, AdBannerListener listener) {
        listener.onAdFailed(this, "no ad service in this build");
    }

    public View getView() {
        return null;
    }

    public void destroy() {
    }
}
