// Stand-in for the ad network's interstitial ad: there is no ad service here, so a load answers on the
// main thread (failing while ads are disabled) and show() opens AdActivity, a plain dialog the user closes.
package com.uniteman.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.uniteman.common.AdSettings;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd {

    public interface Listener {
        void onAdLoaded(InterstitialAd ad);

        void onAdFailed(InterstitialAd ad, String error);

        void onAdOpened(InterstitialAd ad);

        void onAdClicked(InterstitialAd ad);

        void onAdClosed(InterstitialAd ad);
    }

    private static final Map<Integer, InterstitialAd> SHOWN = new HashMap<>();
    private static int nextId;
    private static int onScreen;

    private Context context;
    private Listener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd() {
    }

    public void load(Context context, String unitId, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (AdSettings.isAdDisabled()) {
                listener.onAdFailed(this, "ads are disabled");
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public void show() {
        if (!loaded || destroyed) {
            return;
        }
        loaded = false;
        int id = ++nextId;
        SHOWN.put(id, this);
        context.startActivity(new Intent(context, AdActivity.class)
                .putExtra(AdActivity.EXTRA_AD, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void destroy() {
        destroyed = true;
    }

    /** True while an ad's screen is open. */
    public static boolean isShowing() {
        return onScreen > 0;
    }

    static InterstitialAd take(int id) {
        return SHOWN.remove(id);
    }

    void opened() {
        onScreen++;
        listener.onAdOpened(this);
    }

    void closed() {
        onScreen--;
        listener.onAdClosed(this);
    }
}
