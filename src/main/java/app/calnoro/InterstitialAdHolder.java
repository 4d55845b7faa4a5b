package app.calnoro;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Holds the one interstitial ready to show. The ad is static, so every holder sees the same one.
 */
public class InterstitialAdHolder {
    private static InterstitialAd ad;
    private final Context context;

    public InterstitialAdHolder(Context context) {
        this.context = context;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public static void setAd(InterstitialAd ad) {
        InterstitialAdHolder.ad = ad;
    }

    /** Loads the next interstitial and holds it once delivered. */
    public void loadAd() {
        InterstitialAd.load(context, "", new AdRequest.Builder().build(), InterstitialAdHolder::setAd);
    }
}
