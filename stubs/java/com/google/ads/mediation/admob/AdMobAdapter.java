// Stand-in for the ad SDK (not served here): no network, no real ads.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
