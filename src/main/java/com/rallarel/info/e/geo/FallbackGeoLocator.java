/*
 * Geo lookup that asks two providers in turn and returns the first result that is not EMPTY. It
 * returns EMPTY when offline, when both providers fail, or once consecutive failures reach the
 * limit. A static counter shared by all instances records lookups in which every provider failed:
 * a success swaps in a fresh zeroed counter, and a complete failure increments it.
 */
package com.rallarel.info.e.geo;

import android.content.Context;

import com.rallarel.utils.network.NetworkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tries to get geo info {@code "http://ip-api.com/json"},
 * <p>in case of failures tries alternative source {@code "http://freegeoip.net/json/"}
 */
public final class FallbackGeoLocator implements GeoLocator {

    private int maxFailures = 10;

    // Failed lookups in a row; no lookup is made once it reaches maxFailures
    private static WeakReference<AtomicInteger> failureCounter = new WeakReference<>(new AtomicInteger());

    @Override
    public final GeoResult getGeoInfo(Context context) {
        if (NetworkHelper.isNetworkConnected(context)) {
            AtomicInteger counter = failureCounter.get();
            // A cleared reference counts as zero failures. For example, with the limit of 10, the
            // tenth all-failed call raises the counter to 10, and later calls return EMPTY without
            // any request while the counter holds that value.
            if ((counter != null ? counter.get() : 0) < maxFailures) {
                // The list order sets priority: the second provider is only asked when the first
                // returns EMPTY.
                List<GeoProvider> relevantList = new ArrayList<>(Arrays.asList(new IpApiProvider(), new FreeGeoIpProvider()));
                for (GeoProvider provider : relevantList) {
                    GeoResult result = provider.getGeoInfo(context);
                    // This is an identity check against the shared EMPTY instance, which providers
                    // return on any error.
                    if (result != GeoResult.EMPTY) {
                        failureCounter = new WeakReference<>(new AtomicInteger(0));
                        return result;
                    }
                }
                AtomicInteger failures = failureCounter.get();
                if (failures != null) {
                    failures.incrementAndGet();
                } else {
                    failureCounter = new WeakReference<>(new AtomicInteger(1));
                }
            }
        }
        return GeoResult.EMPTY;
    }
}
