// Stand-in for the ad network's settings: only keeps the ads-disabled flag.
package com.uniteman.common;

public class AdSettings {

    private static boolean adDisabled;

    private AdSettings() {
    }

    public static void setAdDisabled(boolean disabled) {
        adDisabled = disabled;
    }

    public static boolean isAdDisabled() {
        return adDisabled;
    }
}
