/*
 * Wraps a GeoInfo that has a country and flattens it into a string-keyed parameter map for
 * ParamsProvider consumers.
 */
package com.rallarel.info.geo;

import android.support.annotation.NonNull;

import com.rallarel.info.MissingParamException;
import com.rallarel.info.ParamsProvider;

import java.util.HashMap;
import java.util.Map;

public final class GeoInfoMap extends GeoInfo implements ParamsProvider {

    public GeoInfoMap(@NonNull GeoInfo geoInfo) throws MissingParamException {
        super(geoInfo);
        // A null or empty country is rejected here, so toParams never emits a missing country.
        if (geoInfo.country == null || geoInfo.country.isEmpty()) {
            throw new MissingParamException("country");
        }
    }

    @Override
    public Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("lat", coordinates.latitude);
        params.put("lon", coordinates.longitude);
        // The source goes out as its int code, for example 1 for the location service.
        params.put("type", coordinates.source.code);
        params.put("country", country);
        params.put("city", city);
        params.put("region", region);
        params.put("utcoffset", utcOffset);

        return params;
    }

}
