package app.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.j20;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NativeMediationAdRequest extends MediationAdRequest {
    private final j20 nativeAdapterInfo;

    /**
     * Argument order differs from CustomMediationAdRequest: extraInfo comes before adapterInfo
     * here, so call sites cannot be swapped between the two.
     */
    public NativeMediationAdRequest(Context appContext, String adString, Bundle serverParameters, Bundle networkExtras, boolean testing,
                                    Location location, int matchData, int networkExtrasMap, String locationData, String extraInfo,
                                    j20 adapterInfo) {
        super(appContext, adString, serverParameters, networkExtras, testing, location, matchData, networkExtrasMap, locationData, extraInfo);
        this.nativeAdapterInfo = adapterInfo;
    }
}
