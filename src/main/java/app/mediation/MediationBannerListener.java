/*
 * A deprecated callback set through which a banner mediation adapter reports its lifecycle,
 * passing itself as the first argument.
 */
package app.mediation;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

import app.ads.AdFailure;

@Deprecated
public interface MediationBannerListener {

    void onAdOpened(MediationBannerAdapter mediationBannerAdapter);

    void onAdFailedToLoad(MediationBannerAdapter mediationBannerAdapter, AdFailure error);

    void onAdLoaded(MediationBannerAdapter mediationBannerAdapter);

    void onAdClicked(MediationBannerAdapter mediationBannerAdapter);

    void onAdClosed(MediationBannerAdapter mediationBannerAdapter);

    /**
     * An impression report carries an ad name and a count, both as strings.
     */
    void onAdImpression(MediationBannerAdapter mediationBannerAdapter, String adName, String adImpressionCount);
}
