package com.rallarel.info.e.geo;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Binds GeoProvider's parse hooks to another JSON layout, queried at a single URL. Each hook reads
 * one named field with "" as the default. Coordinates arrive as the lat and lon fields, and the
 * time zone arrives as an id that GeoProvider turns into a UTC offset.
 */
final class IpApiProvider extends GeoProvider {

    @Override
    protected final String parseCountryCode(JSONObject json) {
        return getJsonString("countryCode", json);
    }

    @Override
    protected final Collection<String> getUrls() {
        return Arrays.asList("http://ip-api.com/json");
    }

    @Override
    protected final String parseCity(JSONObject json) {
        return getJsonString("city", json);
    }

    @Override
    protected final String parseRegion(JSONObject json) {
        return getJsonString("region", json);
    }

    @Override
    protected final String parseTimeZone(JSONObject json) {
        return getJsonString("timezone", json);
    }

    @Override
    protected final String parseLatitude(JSONObject json) {
        return getJsonString("lat", json);
    }

    @Override
    protected final String parseLongitude(JSONObject json) {
        return getJsonString("lon", json);
    }

    @Override
    protected final String parseIp(JSONObject json) {
        // This layout reports the caller's IP under the query field rather than under ip.
        return getJsonString("query", json);
    }
}
