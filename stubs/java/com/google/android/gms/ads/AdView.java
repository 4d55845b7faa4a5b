// Stand-in for the ad SDK (not served here): no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A plain coloured box of the ad size that reports every load as loaded. */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF5C6BC0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.widthDp * density));
        setMinimumHeight((int) (adSize.heightDp * density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The report comes in a later main-thread message, so a listener set after this call hears it. */
    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /** A pending load report is no longer delivered. */
    public void destroy() {
        adListener = null;
    }

    /** The request passed to the last loadAd. */
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
