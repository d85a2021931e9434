/*
 * Single-method contract for producing a GeoResult from a Context, implemented by
 * FallbackGeoLocator and by every GeoProvider.
 */
package com.rallarel.info.e.geo;

import android.content.Context;

interface GeoLocator {

    GeoResult getGeoInfo(Context context);
}
