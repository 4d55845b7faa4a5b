/*
 * A deprecated callback set through which a native mediation adapter reports load, interaction and
 * close events, passing itself as the first argument.
 */
package app.mediation;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;

import app.ads.AdFailure;
import app.nativeformats.NativeFormatAd;

@Deprecated
public interface MediationNativeListener {

    void onAdOpened(MediationNativeAdapter mediationNativeAdapter);

    void onAdFailedToLoad(MediationNativeAdapter mediationNativeAdapter, AdFailure error);

    /**
     * A successful load arrives either as a NativeFormatAd here or as a NativeAdMapper through
     * onAdMapped.
     */
    void onAdLoaded(MediationNativeAdapter mediationNativeAdapter, NativeFormatAd unifiedNativeAdMapper);

    void onAdMapped(MediationNativeAdapter mediationNativeAdapter, NativeAdMapper nativeAdMapper);

    void onAdClicked(MediationNativeAdapter mediationNativeAdapter);

    /**
     * Passes the loaded ad along with an extra string argument.
     */
    void onAdCustomEvent(MediationNativeAdapter mediationNativeAdapter, NativeFormatAd unifiedNativeAdMapper, String adWrapperString);

    void onAdClosed(MediationNativeAdapter mediationNativeAdapter);

    void onAdLeftApplication(MediationNativeAdapter mediationNativeAdapter);
}
