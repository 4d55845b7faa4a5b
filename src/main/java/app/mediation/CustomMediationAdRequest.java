/*
 * Carries a mediation ad request together with one AdapterInfo. Every other argument goes to
 * MediationAdRequest, and parameters are non-null by default under the JSR-305 annotation.
 */
package app.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

import app.ads.AdapterInfo;

@ParametersAreNonnullByDefault
public class CustomMediationAdRequest extends MediationAdRequest {
    private final AdapterInfo adapterInfo;

    /**
     * adapterInfo comes before extraInfo here, the reverse of the NativeMediationAdRequest
     * constructor, so positional calls must follow this order.
     */
    public CustomMediationAdRequest(Context appContext, String adString, Bundle serverParameters, Bundle networkExtras, boolean testing,
                                    Location location, int matchData, int networkExtrasMap, String locationData, AdapterInfo adapterInfo,
                                    String extraInfo) {
        super(appContext, adString, serverParameters, networkExtras, testing, location, matchData, networkExtrasMap, locationData, extraInfo);
        this.adapterInfo = adapterInfo;
    }
}
