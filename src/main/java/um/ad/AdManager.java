package um.ad;

import com.uniteman.ad.InterstitialAd;

/**
 * Knows whether an interstitial is on screen, so a second one is not loaded over it.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** True while an interstitial is on screen. */
    public boolean isAdShowing() {
        return InterstitialAd.isShowing();
    }
}
