package um.ad;

/**
 * Knows whether an interstitial is on screen, so a second one is not loaded over it.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    /** True while an interstitial is on screen; the ad stand-in never shows one. */
    private boolean adShowing;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isAdShowing() {
        return adShowing;
    }
}
