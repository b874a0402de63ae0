/* Stand-in for the ad SDK's AdMobAdapter (not served here): only used as a key class for network extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
