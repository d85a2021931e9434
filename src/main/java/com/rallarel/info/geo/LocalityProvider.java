/*
 * Caches city, region, country and UTC offset in shared preferences through ExpiringPref with a
 * 45-minute TTL. A fetch takes the coordinates CoordinatesProvider currently serves and
 * reverse-geocodes them with the platform Geocoder. It merges that result with GeoInfoCache, whose
 * city and country are offered first and whose region is used as it is. The UTC offset comes from
 * the device's default time zone, and an empty country marks the cached value as needing an
 * update.
 */
package com.rallarel.info.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;

import com.rallarel.adcontainer.R;
import com.rallarel.info.e.geo.GeoInfoCache;
import com.rallarel.info.e.geo.GeoResult;
import com.rallarel.info.prefs.ExpiringPref;
import com.rallarel.utils.Strings;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class LocalityProvider extends ExpiringPref<LocalityInfo> {

    LocalityProvider(Context context) {
        super(context);
    }


    @Override
    public long getTtl() {
        return 2700000L; // 45 minutes
    }

    @Override
    public LocalityInfo read(SharedPreferences prefs) {
        return new LocalityInfo(
                getString(R.string.geo_city, prefs),
                getString(R.string.geo_region, prefs),
                getString(R.string.geo_country, prefs),
                getString(R.string.geo_utcoffset, prefs)

        );
    }

    @Override
    public boolean needsUpdate(LocalityInfo locationInfo) {
        return locationInfo.country.equals("");
    }

    @NonNull
    @Override
    public LocalityInfo fetchValue(SharedPreferences.Editor editor) {
        CoordinatesProvider coordinatesProvider = new CoordinatesProvider(context);
        // toParams, not refresh, so cached coordinates are reused within their TTL. When called
        // from GeoInfoProvider.writeValue, they have already been refreshed.
        CoordinatesInfo coordinatesInfo = coordinatesProvider.toParams();
        GeoInfoCache geoInfoCache = new GeoInfoCache(context);
        GeoResult appGeoInfo = geoInfoCache.toParams();
        List<Address> addresses = geocodeAddresses(context,
                coordinatesInfo.latitude,
                coordinatesInfo.longitude);

        // The cached app result is passed first to Strings.firstNonEmpty, with the geocoder value
        // as the alternative. The geocoder country comes only from the first address, as an ISO3
        // code, and is the empty string when there are no addresses.
        final LocalityInfo localityInfo = new LocalityInfo(
                Strings.firstNonEmpty(appGeoInfo.city, pickLocality(addresses)),
                appGeoInfo.region,
                Strings.firstNonEmpty(
                        appGeoInfo.country,
                        addresses.size() > 0 ? GeoInfoProvider.getCountryIso3(addresses.get(0).getCountryCode()) : ""),
                GeoInfoProvider.formatUtcOffset(Calendar.getInstance().getTimeZone()));

        // All four keys are written through the caller's editor on every fetch.
        putString(editor, R.string.geo_city, localityInfo.city);
        putString(editor, R.string.geo_region, localityInfo.region);
        putString(editor, R.string.geo_country, localityInfo.country);
        putString(editor, R.string.geo_utcoffset, localityInfo.utcOffset);

        return localityInfo;
    }

    private static List<Address> geocodeAddresses(Context context, double latitude, double longitude) {
        if (isGeocoderPresent()) {
            // English locale keeps place names consistent across device languages. At most 10
            // addresses are requested. An I/O failure or a null answer yields an empty list, so
            // the callers above must handle zero addresses.
            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 10);
                if (addresses != null) {
                    return addresses;
                }
            } catch (IOException ignore) {

            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns the first non-empty locality among the non-null addresses, in geocoder order, or an
     * empty string when none has one, including for an empty list.
     */
    private static String pickLocality(@NonNull List<Address> addresses) {
        for (Address address : addresses) {
            if (address == null) {
                continue;
            }

            String locality = address.getLocality();
            if (locality != null && !locality.isEmpty()) {
                return locality;
            }
        }
        return "";
    }

    private static boolean isGeocoderPresent() {
        try {
            // Any exception from the presence check counts as no geocoder, so geocodeAddresses
            // falls through to an empty list.
            return Geocoder.isPresent();
        } catch (Exception e) {
            return false;
        }
    }
}
