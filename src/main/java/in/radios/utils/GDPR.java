package in.radios.utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * Ad consent. No consent service is available, so every ad request asks for non-personalised ads.
 */
public class GDPR {

    /**
     * Without a consent service the user's consent can't be read: nothing changes, and the ads
     * stay non-personalised.
     */
    public static void updateConsentStatus(Activity activity) {
    }

    public static Bundle getBundleAd(Activity activity) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAd(activity))
                .build();
    }
}
