/*
 * Immutable latitude and longitude pair tagged with the source it came from, built either from raw
 * values or from an Android Location whose provider name picks the source.
 */
package com.rallarel.info.geo;

import android.location.Location;
import android.support.annotation.NonNull;

public final class CoordinatesInfo {

    /**
     * Placeholder for a missing fix: coordinates 0,0 with source UNDEFINED.
     */
    public static final CoordinatesInfo UNKNOWN = new CoordinatesInfo(0, 0,
            LocationSource.UNDEFINED);

    public final double latitude;
    public final double longitude;
    public final LocationSource source;

    public CoordinatesInfo(double latitude, double longitude, LocationSource source) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = source;
    }

    public CoordinatesInfo(@NonNull Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // Network, GPS and passive providers all map to LOCATION_SERVICE_SOURCE, and any other
        // provider name maps to UNDEFINED.
        this.source = LocationSource.fromProviderName(location.getProvider());
    }

    @Override
    public String toString() {
        return "CoordinatesInfo{" +
                "lat=" + latitude +
                ", lon=" + longitude +
                ", locationSource=" + source +
                '}';
    }

}
