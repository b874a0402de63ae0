/* Stand-in for the ad SDK's MobileAds (not served here): initialisation does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        // Nothing to set up: no ads are ever served.
    }
}
