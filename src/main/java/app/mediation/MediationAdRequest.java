/*
 * Value holder for a mediation ad request. The constructor stores its ten arguments in protected
 * final fields for subclasses to read, and it checks none of them.
 */
package app.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

public class MediationAdRequest {
    protected final Context appContext;
    protected final String adString;
    protected final Bundle serverParameters;
    protected final Bundle networkExtras;
    protected final boolean testing;
    protected final Location location;
    protected final int matchData;
    protected final int networkExtrasMap;
    protected final String locationData;
    protected final String extraInfo;

    /**
     * Stored as given, with no null checks; the Bundles and the Location are kept by reference, so
     * later changes by the caller show through.
     */
    public MediationAdRequest(Context appContext, String adString, Bundle serverParameters, Bundle networkExtras, boolean testing,
                              Location location, int matchData, int networkExtrasMap, String locationData, String extraInfo) {
        this.appContext = appContext;
        this.adString = adString;
        this.serverParameters = serverParameters;
        this.networkExtras = networkExtras;
        this.testing = testing;
        this.location = location;
        this.matchData = matchData;
        this.networkExtrasMap = networkExtrasMap;
        this.locationData = locationData;
        this.extraInfo = extraInfo;
    }
}
