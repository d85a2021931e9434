/*
 * Caches the device coordinates in shared preferences through ExpiringPref with a 45-minute TTL.
 * On fetch it asks the location service for a last known fix from each permitted, enabled
 * provider, in the order network, GPS, passive. If none is found it falls back to the coordinates
 * held in GeoInfoCache. The result is written as latitude, longitude and the numeric source code,
 * and read back from the same three keys. A do-nothing listener is registered for updates during
 * the lookup and removed before findLocation returns.
 */
package com.rallarel.info.geo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.rallarel.adcontainer.R;
import com.rallarel.info.e.geo.GeoInfoCache;
import com.rallarel.info.prefs.ExpiringPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CoordinatesProvider extends ExpiringPref<CoordinatesInfo> {

    private static final String TAG = "[RallaRel]";

    CoordinatesProvider(Context context) {
        super(context);
    }

    @Override
    public long getTtl() {
        return 2700000L; // 45 minutes
    }

    @Override
    public CoordinatesInfo read(SharedPreferences prefs) {
        // The source is stored as its int code and mapped back through LocationSource.fromCode, so
        // an unknown code reads back as UNDEFINED.
        return new CoordinatesInfo(
                getDouble(R.string.geo_lat, prefs),
                getDouble(R.string.geo_lon, prefs),
                LocationSource.fromCode(getInt(R.string.geo_source, prefs)));
    }

    @Override
    public boolean needsUpdate(CoordinatesInfo coordinates) {
        // Only NaN in either coordinate makes this check ask for a refresh; the 0,0 of an unknown
        // fix does not.
        return Double.isNaN(coordinates.latitude) || Double.isNaN(coordinates.longitude);
    }

    @NonNull
    @Override
    public CoordinatesInfo fetchValue(SharedPreferences.Editor editor) {
        Location location = findLocation(context);
        CoordinatesInfo coordinatesInfo;
        // Null means no provider had a last known fix or the lookup failed; GeoInfoCache then
        // supplies the coordinates, including their source.
        if (location == null) {
            GeoInfoCache geoInfoCache = new GeoInfoCache(context);
            coordinatesInfo = geoInfoCache.toParams().coordinates;
        } else {
            coordinatesInfo = new CoordinatesInfo(location);
        }

        putDouble(editor, R.string.geo_lat, coordinatesInfo.latitude);
        putDouble(editor, R.string.geo_lon, coordinatesInfo.longitude);
        putInt(editor, R.string.geo_source, coordinatesInfo.source.code);
        return coordinatesInfo;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    private static Location findLocation(Context context) {
        context = context.getApplicationContext();
        LoggingLocationListener listener = new LoggingLocationListener();
        LocationManager locationManager = null;
        // Every exception inside is logged and swallowed and findLocation returns null, so a
        // failed lookup falls back to GeoInfoCache in fetchValue.
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A null service is turned into a RuntimeException so that it reaches the generic
            // catch below, is logged, and yields null.
            if (locationManager == null) {
                throw new RuntimeException(String.format(
                        "%s.getSystemService(LOCATION_SERVICE) returned 'null'",
                        context.getClass().getName()));
            }

            Location location = requestLocation(context, locationManager, listener);

            if (location != null) {
                return location;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Cannot get LocationManager due exception", e);
        } catch (Exception e) {
            Log.e(TAG, "Cannot get GeoInfo due exception", e);
        } finally {
            // The listener registered in requestLocation is removed on every exit path, including
            // the early return of a found location; the null check covers a failed service lookup.
            if (locationManager != null) {
                locationManager.removeUpdates(listener);
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    private static Location requestLocation(Context context,
                                            LocationManager locationManager,
                                            LocationListener listener) {
        // LinkedHashMap keeps insertion order, so providers are tried network first, then GPS,
        // then passive. Each value is a set of permission groups in the form hasPermissions reads:
        // network needs coarse or fine, while GPS and passive need fine.
        Map<String, Set<Set<String>>> providerPermissions = new LinkedHashMap<>();
        providerPermissions.put(LocationManager.NETWORK_PROVIDER, new HashSet<>(Arrays.asList(new HashSet<>(Arrays.asList(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        )))));
        providerPermissions.put(LocationManager.GPS_PROVIDER, new HashSet<>(Arrays.asList(new HashSet<>(Arrays.asList(
                android.Manifest.permission.ACCESS_FINE_LOCATION
        )))));
        providerPermissions.put(LocationManager.PASSIVE_PROVIDER, new HashSet<>(Arrays.asList(new HashSet<>(Arrays.asList(
                android.Manifest.permission.ACCESS_FINE_LOCATION
        )))));

        // The listener is registered with an update interval of 1000 ms and a minimum distance of
        // 1 metre.
        final long minTime = 1000;
        final float minDistance = 1;

        List<String> providersToRequest = getAvailableProviders(context, locationManager, providerPermissions);
        for (String provider : providersToRequest) {
            // Updates are requested on the main looper before the last known location is read. The
            // first provider with a non-null last known location ends the loop, and the providers
            // after it are neither registered nor read.
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());

            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    private static List<String> getAvailableProviders(Context context,
                                                      LocationManager locationManager,
                                                      Map<String, Set<Set<String>>> potentiallyAvailableProviders) {
        List<String> requestedProviders = new ArrayList<>();
        for (String provider : potentiallyAvailableProviders.keySet()) {
            Set<Set<String>> permissions = potentiallyAvailableProviders.get(provider);
            // A provider is kept only if its permission groups are satisfied and it is currently
            // enabled. With no permission granted the list is empty, and requestLocation returns
            // null.
            if (hasPermissions(context, permissions) && locationManager.isProviderEnabled(provider)) {
                requestedProviders.add(provider);
            }
        }
        return requestedProviders;
    }

    /**
     * Each group needs at least one granted permission, and every group must pass. For example
     * {{COARSE, FINE}} passes with only coarse granted, while {{FINE}} fails without fine. An
     * empty set of groups passes, and an empty group fails.
     */
    private static boolean hasPermissions(Context context, Set<Set<String>> permissionsGroups) {
        for (Set<String> permissionsGroup : permissionsGroups) {
            boolean permissionsExists = false;

            for (String permission : permissionsGroup) {
                if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    permissionsExists = true;
                    break;
                }
            }

            if (!permissionsExists) {
                return false;
            }
        }
        return true;
    }

    /**
     * Its callbacks are empty; it is only passed to requestLocationUpdates and later to
     * removeUpdates.
     */
    private static final class LoggingLocationListener
            implements LocationListener {


        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

}
