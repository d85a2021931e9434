/*
 * GeoInfo extended with the public IP that the lookup reported. EMPTY pairs GeoInfo.EMPTY with an
 * empty IP and serves as the shared failure value, compared by identity.
 */
package com.rallarel.info.e.geo;

import com.rallarel.info.geo.GeoInfo;

public final class GeoResult extends GeoInfo {

    public static final GeoResult EMPTY = new GeoResult(GeoInfo.EMPTY, "");

    public final String ip;

    public GeoResult(GeoInfo geoInfo, String ip) {
        super(geoInfo.coordinates, geoInfo.country, geoInfo.city, geoInfo.region, geoInfo.utcOffset);
        this.ip = ip;
    }
}
