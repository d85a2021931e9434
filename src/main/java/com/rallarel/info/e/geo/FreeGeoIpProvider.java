/*
 * Maps one JSON response layout onto GeoProvider's parse hooks, with a single URL to query. Each
 * hook reads one named field through getJsonString, giving "" when the field is absent. Region
 * comes from the region code field, and latitude and longitude are read as strings for GeoProvider
 * to convert.
 */
package com.rallarel.info.e.geo;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

final class FreeGeoIpProvider extends GeoProvider {

    @Override
    protected final String parseCountryCode(JSONObject json) {
        return getJsonString("country_code", json);
    }

    @Override
    protected final Collection<String> getUrls() {
        // With a single URL, fetchJson makes one request attempt per lookup.
        return Arrays.asList("http://freegeoip.net/json/");
    }

    @Override
    protected final String parseCity(JSONObject json) {
        return getJsonString("city", json);
    }

    @Override
    protected final String parseRegion(JSONObject json) {
        return getJsonString("region_code", json);
    }

    @Override
    protected final String parseTimeZone(JSONObject json) {
        return getJsonString("time_zone", json);
    }

    @Override
    protected final String parseLatitude(JSONObject json) {
        return getJsonString("latitude", json);
    }

    @Override
    protected final String parseLongitude(JSONObject json) {
        return getJsonString("longitude", json);
    }

    @Override
    protected final String parseIp(JSONObject json) {
        return getJsonString("ip", json);
    }
}
