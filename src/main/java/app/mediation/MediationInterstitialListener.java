/*
 * A deprecated callback set through which an interstitial mediation adapter reports load, show and
 * close events.
 */
package app.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

import app.ads.AdFailure;

@Deprecated
public interface MediationInterstitialListener {

    void onAdOpened(MediationInterstitialAdapter mediationInterstitialAdapter);

    /**
     * Load failures arrive as a plain int code, while show failures carry an AdFailure object.
     */
    @Deprecated
    void onAdFailedToLoad(MediationInterstitialAdapter mediationInterstitialAdapter, int errorCode);

    void onAdLoaded(MediationInterstitialAdapter mediationInterstitialAdapter);

    void onAdFailedToShow(MediationInterstitialAdapter mediationInterstitialAdapter, AdFailure error);

    void onAdClosed(MediationInterstitialAdapter mediationInterstitialAdapter);
}
