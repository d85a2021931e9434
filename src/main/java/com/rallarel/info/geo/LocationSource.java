package com.rallarel.info.geo;

import android.location.LocationManager;

/**
 * The codes are persisted in preferences and sent as the "type" parameter, so changing a code
 * breaks values that were already stored.
 */
public enum LocationSource {
    LOCATION_SERVICE_SOURCE(1),
    IP_ADDRESS_SOURCE(2),
    USER_PROVIDED_SOURCE(3),
    UNDEFINED(0);

    public final int code;

    LocationSource(int code) {
        this.code = code;
    }

    public static LocationSource fromCode(int code) {
        for (LocationSource source : LocationSource.values()) {
            if (source.code == code) {
                return source;
            }
        }
        // Unknown or stale stored codes map to UNDEFINED rather than failing.
        return UNDEFINED;
    }

    /**
     * given Location provider name, will match to one of the known {@link LocationSource} types
     * if non of the known providers is a match "UNDEFINED" will be returned
     *
     * @param providerName the provider given name
     * @return corresponding {@link LocationSource} type
     * @see LocationManager#NETWORK_PROVIDER
     * @see LocationManager#GPS_PROVIDER
     * @see LocationManager#PASSIVE_PROVIDER
     */
    public static LocationSource fromProviderName(String providerName) {
        // A null providerName throws NullPointerException, because Java's switch on a String
        // cannot take null.
        switch (providerName) {
            case LocationManager.NETWORK_PROVIDER:
            case LocationManager.GPS_PROVIDER:
            case LocationManager.PASSIVE_PROVIDER:
                return LOCATION_SERVICE_SOURCE;
            default:
                return UNDEFINED;
        }
    }

}
