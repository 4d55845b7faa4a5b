// Stand-in for the ad SDK (not served here): no network, no real ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
