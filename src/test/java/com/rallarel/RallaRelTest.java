/*
 * Checks that SDK init schedules a repeating 45-minute alarm whose service, once run, stores geo,
 * IP, advertising-id and coordinate values in separate SharedPreferences files. A second test
 * checks that a permitted GPS fix supplies the stored coordinates instead. Each test starts with
 * Host.start, which resets the SDK's singletons and registers the advertising-id source whose id
 * is compared.
 */
package com.rallarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.rallarel.info.storage.UpdateInfoIntentService;
import com.rallarel.stubs.AdvertisingIdStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RallaRelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdvertisingIdStandIn advertisingId;

    @Before
    public void setUp() throws Exception {
        // The returned object is kept so its id can be compared with the stored one.
        advertisingId = Host.start();
    }

    /** Inits the SDK, then runs the scheduled service from its alarm as the system would. */
    private void initAndRunScheduledUpdate() throws Exception {
        RallaRel.init(context);
        // The alarm's operation is a PendingIntent; its saved intent is the one the system would
        // use to start the service.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 45 * 60 * 1000 = 2 700 000 ms, a 45-minute interval.
        assertEquals(45 * 60 * 1000L, alarm.interval);
        // Runs the service until it stops itself, so every preference is written before the
        // asserts read it.
        Host.runService(UpdateInfoIntentService.class, shadowOf(alarm.operation).getSavedIntent());
    }

    private SharedPreferences prefs(String store) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE);
    }

    private double storedDouble(String store, String key) {
        // Coordinates are stored as the raw long bits of a double and are converted back bit for
        // bit.
        return Double.longBitsToDouble(prefs(store).getLong(key, 0));
    }

    @Test
    public void initSchedulesTheInfoRefreshThatStoresTheStandInsAnswers() throws Exception {
        initAndRunScheduledUpdate();
        // the geo stand-in's table places 127.0.0.1 in Oslo
        assertEquals("NOR", prefs("GeoInfoCache").getString("web_geo_country", ""));
        assertEquals("Oslo", prefs("GeoInfoCache").getString("web_geo_city", ""));
        assertEquals("127.0.0.1", prefs("ConnectionProvider").getString("device_ip", ""));
        assertEquals(advertisingId.id, prefs("IfaProvider").getString("device_ifa", ""));
        assertEquals("NOR", prefs("LocalityProvider").getString("geo_country", ""));
        assertEquals("Oslo", prefs("LocalityProvider").getString("geo_city", ""));
        // JUnit's double assert needs a delta; 1e-9 only absorbs rounding.
        assertEquals(59.9139, storedDouble("CoordinatesProvider", "geo_lat"), 1e-9);
        assertEquals(10.7522, storedDouble("CoordinatesProvider", "geo_lon"), 1e-9);
    }

    @Test
    public void aPermittedLocationProviderWithAFixGivesTheCoordinates() throws Exception {
        // The permission, the enabled GPS provider and its last known fix together make the
        // provider usable before init runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        initAndRunScheduledUpdate();
        assertEquals(48.8566, storedDouble("CoordinatesProvider", "geo_lat"), 1e-9);
        // Also checks the recorded source: it must be 1 rather than the default 0 that getInt
        // returns when the key is absent.
        assertEquals(1, prefs("CoordinatesProvider").getInt("geo_source", 0));
    }
}
