/*
 * Carries a native mediation ad request together with one AdapterInfo. Every other argument goes
 * to MediationAdRequest, and parameters are non-null by default.
 */
package app.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import app.ads.AdapterInfo;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NativeMediationAdRequest extends MediationAdRequest {
    private final AdapterInfo nativeAdapterInfo;

    /**
     * extraInfo comes before adapterInfo here, the reverse of CustomMediationAdRequest, and only
     * adapterInfo is kept in this class.
     */
    public NativeMediationAdRequest(Context appContext, String adString, Bundle serverParameters, Bundle networkExtras, boolean testing,
                                    Location location, int matchData, int networkExtrasMap, String locationData, String extraInfo,
                                    AdapterInfo adapterInfo) {
        super(appContext, adString, serverParameters, networkExtras, testing, location, matchData, networkExtrasMap, locationData, extraInfo);
        this.nativeAdapterInfo = adapterInfo;
    }
}
