// Stand-in for the ad SDK (not served here): no network, no real ads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public interface LoadCallback {
        void onAdLoaded(InterstitialAd ad);
    }

    /** Delivers a new ad to the callback in a later main-thread message. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, LoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Nothing is shown: the ad counts as dismissed in a later main-thread message. */
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdDismissedFullScreenContent());
    }
}
