// Stand-in for the ad network's banner ad: there is no ad service here, so a load answers on the main
// thread (failing while ads are disabled) with a plain labelled box as the banner's view.
package com.uniteman.ads;

import android.app.ActivityThread;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.uniteman.common.AdSettings;

public class AdBanner {

    public interface AdBannerListener {
        void onAdLoaded(AdBanner ad);

        void onAdFailed(AdBanner ad, String error);

        void onAdClicked(AdBanner ad);

        void onAdOpened(AdBanner ad);

        void onAdClosed(AdBanner ad);
    }

    private TextView view;
    private boolean destroyed;

    public AdBanner() {
    }

    public void load(String unitId, AdBannerListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (AdSettings.isAdDisabled()) {
                listener.onAdFailed(this, "ads are disabled");
                return;
            }
            // The SDK is handed no context, so the box is built on the application's.
            view = new TextView(ActivityThread.currentApplication());
            view.setText("Ad");
            view.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.rgb(255, 224, 130));
            view.setGravity(Gravity.CENTER);
            view.setMinHeight((int) (50 * view.getResources().getDisplayMetrics().density));
            listener.onAdLoaded(this);
        });
    }

    public View getView() {
        return view;
    }

    public void destroy() {
        destroyed = true;
    }
}
