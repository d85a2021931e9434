/*
 * Expiring preference store for the device's geo result. read rebuilds a GeoResult from saved
 * preferences, fetchValue runs a fresh fallback lookup and writes every field back, and
 * needsUpdate flags values with an empty country. A static weak reference holds the last built or
 * fetched result, so repeated reads skip preference parsing while that result is still reachable.
 */
package com.rallarel.info.e.geo;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.rallarel.adcontainer.R;
import com.rallarel.info.geo.CoordinatesInfo;
import com.rallarel.info.geo.GeoInfo;
import com.rallarel.info.geo.LocationSource;
import com.rallarel.info.prefs.ExpiringPref;

import java.lang.ref.WeakReference;

public final class GeoInfoCache extends ExpiringPref<GeoResult> {

    public GeoInfoCache(Context context) {
        super(context);
    }

    private static WeakReference<GeoResult> cachedInfo = new WeakReference<>(GeoResult.EMPTY);

    @Override
    public final GeoResult read(SharedPreferences prefs) {
        // A cleared reference and the EMPTY placeholder both fall through to a rebuild from
        // preferences.
        GeoResult result = cachedInfo == null ? GeoResult.EMPTY : cachedInfo.get();
        if (result == null || result == GeoResult.EMPTY) {

            // The location source is stored as its integer code and mapped back through
            // LocationSource.fromCode.
            CoordinatesInfo coordinatesInfo = new CoordinatesInfo(getDouble(R.string.web_geo_lat,
                    prefs), getDouble(R.string.web_geo_lon, prefs),
                    LocationSource.fromCode(getInt(R.string.geo_source, prefs)));

            GeoInfo.Builder builder = GeoInfo.builder();
            builder.coordinates = coordinatesInfo;
            builder.region = getString(R.string.geo_region, prefs);
            builder.city = getString(R.string.web_geo_city, prefs);
            builder.country = getString(R.string.web_geo_country, prefs);
            builder.utcOffset = getString(R.string.web_geo_utcoffset, prefs);
            GeoInfo geoInfo = builder.build();

            // The IP is stored under its own key beside the geo fields and re-attached here.
            result = new GeoResult(geoInfo, getString(R.string.device_ip, prefs));
            cachedInfo = new WeakReference<>(result);
        }
        return result;
    }

    @Override
    public final boolean needsUpdate(GeoResult value) {
        // A stored value with an empty country, such as a failed lookup written by fetchValue,
        // reports that it needs a new fetch.
        return value.country.equals("");
    }

    @Override
    public final GeoResult fetchValue(SharedPreferences.Editor prefs) {
        // Stores the lookup result even when it is EMPTY; needsUpdate then flags it through the
        // empty country.
        GeoResult info = new FallbackGeoLocator().getGeoInfo(context);
        // The in-memory reference is replaced before the preference writes, so the next read
        // returns this object directly.
        cachedInfo = new WeakReference<>(info);
        putDouble(prefs, R.string.web_geo_lat, info.coordinates.latitude);
        putDouble(prefs, R.string.web_geo_lon, info.coordinates.longitude);
        putInt(prefs, R.string.geo_source, info.coordinates.source.code);
        putString(prefs, R.string.web_geo_country, info.country);
        putString(prefs, R.string.web_geo_city, info.city);
        putString(prefs, R.string.geo_region, info.region);
        putString(prefs, R.string.web_geo_utcoffset, info.utcOffset);
        putString(prefs, R.string.device_ip, info.ip);
        return info;
    }

    @Override
    public final long getTtl() {
        // 3 × 15 minutes gives 45 minutes, the same period as the alarm in
        // UpdateInfoIntentService.
        return AlarmManager.INTERVAL_FIFTEEN_MINUTES * 3;
    }
}
