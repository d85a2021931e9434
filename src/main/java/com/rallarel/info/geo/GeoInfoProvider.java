/*
 * Assembles a GeoInfo from two cached sources on top of SimplePref: LocalityProvider supplies
 * place names and the UTC offset, and CoordinatesProvider supplies the coordinates. writeValue
 * forces both to refresh, read takes whatever they currently serve, and needsUpdate asks for a
 * write when the country is empty. It also holds the country-code and UTC-offset formatting
 * helpers that LocalityProvider uses.
 */
package com.rallarel.info.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.rallarel.info.prefs.SimplePref;

import java.util.Locale;
import java.util.TimeZone;

public final class GeoInfoProvider extends SimplePref<GeoInfo> {

    public GeoInfoProvider(Context context) {
        super(context);
    }

    @Override
    public GeoInfo writeValue(SharedPreferences.Editor editor) {
        // Coordinates are refreshed before locality, as LocalityProvider itself reads them
        // through CoordinatesProvider.toParams while refreshing.
        CoordinatesProvider coordinatesProvider = new CoordinatesProvider(context);
        CoordinatesInfo coordinatesInfo = coordinatesProvider.refresh();
        LocalityProvider localityProvider = new LocalityProvider(context);
        LocalityInfo locationInfo = localityProvider.refresh();

        GeoInfo.Builder geoInfoBuilder = GeoInfo.builder();
        geoInfoBuilder.region = locationInfo.region;
        geoInfoBuilder.city = locationInfo.city;
        geoInfoBuilder.country = locationInfo.country;
        geoInfoBuilder.utcOffset = locationInfo.utcOffset;

        geoInfoBuilder.coordinates = coordinatesInfo;
        return geoInfoBuilder.build();
    }

    @Override
    public GeoInfo read(SharedPreferences prefs) {
        LocalityProvider localityProvider = new LocalityProvider(context);
        // Locality is also taken through toParams rather than refresh.
        LocalityInfo locationInfo = localityProvider.toParams();

        GeoInfo.Builder geoInfoBuilder = GeoInfo.builder();
        geoInfoBuilder.region = locationInfo.region;
        geoInfoBuilder.city = locationInfo.city;
        geoInfoBuilder.country = locationInfo.country;
        geoInfoBuilder.utcOffset = locationInfo.utcOffset;

        CoordinatesProvider coordinatesProvider = new CoordinatesProvider(context);
        // Uses toParams rather than refresh, so cached values are served until their TTL expires.
        CoordinatesInfo coordinatesInfo = coordinatesProvider.toParams();
        geoInfoBuilder.coordinates = coordinatesInfo;
        return geoInfoBuilder.build();
    }

    @Override
    public boolean needsUpdate(GeoInfo locationInfo) {
        return locationInfo.country.equals("");
    }

    @NonNull
    public static String getCountryIso3(String countryCode2Letter) {
        String countryCode3Letter = "";
        try {
            // A Locale with an empty language and the two-letter country gives the three-letter
            // code, for example US to USA. A code with no three-letter form throws, and the result
            // stays empty.
            countryCode3Letter = new Locale("", countryCode2Letter).getISO3Country();
        } catch (Exception ignore) {

        }
        return countryCode3Letter;
    }

    @NonNull
    public static String formatUtcOffset(@NonNull TimeZone tz) {
        // The raw offset ignores daylight saving, and integer division truncates. So 3600000 ms
        // gives "+60", -18000000 gives "-300", 19800000 gives "+330", and zero gives "0" with no
        // sign.
        int offsetInMinutes = tz.getRawOffset() / 60000;
        return offsetInMinutes > 0 ? "+" + offsetInMinutes : String.valueOf(offsetInMinutes);
    }

}
