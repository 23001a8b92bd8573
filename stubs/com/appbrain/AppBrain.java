// Stand-in for the AppBrain ad SDK (not served here): it starts nothing and shows no ad.
package com.appbrain;

import android.content.Context;

public final class AppBrain {

    /**
     * Starts nothing, unlike AppBrain, which initialises its SDK.
     */
    public static void init(Context context) {
    }

    public static Ads getAds() {
        return new Ads();
    }

    public static final class Ads {

        /** Shows no interstitial and says so. */
        public boolean showInterstitial(Context context) {
            return false;
        }
    }
}
