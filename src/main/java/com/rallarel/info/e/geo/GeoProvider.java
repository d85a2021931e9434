/*
 * Base for HTTP geo providers. getGeoInfo fetches JSON through IpProvider.fetchJson, and
 * buildGeoInfo then assembles a GeoResult by calling the abstract parse hooks, which subclasses
 * bind to their own field names. No network, an empty response or any parse failure yields the
 * shared EMPTY result, which callers detect by identity.
 */
package com.rallarel.info.e.geo;

import android.content.Context;
import android.util.Log;

import com.rallarel.info.geo.CoordinatesInfo;
import com.rallarel.info.geo.GeoInfo;
import com.rallarel.info.geo.GeoInfoProvider;
import com.rallarel.info.geo.LocationSource;
import com.rallarel.utils.network.HttpRequestUtil;
import com.rallarel.utils.network.NetworkHelper;

import java.util.TimeZone;

import org.json.JSONObject;

abstract class GeoProvider extends IpProvider implements GeoLocator {

    private GeoResult buildGeoInfo(JSONObject json) {
        // fetchJson returns this sentinel when all URLs fail, so an identity comparison is enough.
        if (json == HttpRequestUtil.NULL_JSON_OBJECT) {
            return GeoResult.EMPTY;
        } else {
            try {
                String tzName = parseTimeZone(json);
                // TimeZone.getTimeZone returns GMT for an unknown or empty id instead of failing,
                // so a missing time zone field gives a zero offset.
                TimeZone timeZone = TimeZone.getTimeZone(tzName);
                GeoInfo.Builder builder = GeoInfo.builder();
                builder.coordinates = parseCoordinates(json);
                builder.region = parseRegion(json);
                builder.city = parseCity(json);
                // The two-letter code from the response is converted to the ISO3 form before
                // storing.
                builder.country = GeoInfoProvider.getCountryIso3(parseCountryCode(json));
                builder.utcOffset = GeoInfoProvider.formatUtcOffset(timeZone);
                GeoInfo geoInfo = builder.build();
                return new GeoResult(geoInfo, parseIp(json));
            } catch (Exception e) {
                Log.e("[RallaRel]", "Cannot get Geo info using", e);
                return GeoResult.EMPTY;
            }
        }
    }

    private CoordinatesInfo parseCoordinates(JSONObject json) {
        String latString = parseLatitude(json);
        String lonString = parseLongitude(json);
        CoordinatesInfo coordinates = CoordinatesInfo.UNKNOWN;
        // Both values are required. For example, lat "59.9" with lon "" keeps UNKNOWN, and an
        // unparsable number is swallowed, which also leaves UNKNOWN.
        if (!latString.isEmpty() && !lonString.isEmpty()) {
            try {
                coordinates = new CoordinatesInfo(Double.parseDouble(latString),
                        Double.parseDouble(lonString),
                        LocationSource.IP_ADDRESS_SOURCE);
            } catch (Exception e) {
            }
        }
        return coordinates;
    }

    @Override
    public final GeoResult getGeoInfo(Context context) {
        return NetworkHelper.isNetworkConnected(context) ? buildGeoInfo(fetchJson()) : GeoResult.EMPTY;
    }

    protected abstract String parseCountryCode(JSONObject json);

    @Override
    public final String getIpAddress(Context context) {
        // An IP lookup through a geo provider reuses the full geo request and keeps only its ip;
        // when offline or on failure it gets EMPTY's empty ip.
        return getGeoInfo(context).ip;
    }

    protected abstract String parseCity(JSONObject json);

    protected abstract String parseRegion(JSONObject json);

    protected abstract String parseTimeZone(JSONObject json);

    protected abstract String parseLatitude(JSONObject json);

    protected abstract String parseLongitude(JSONObject json);
}
