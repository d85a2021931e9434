/*
 * Maps the active network, and for mobile networks the radio technology, to connection types with
 * fixed numeric codes. ConnectionProvider stores these codes and reads them back with fromCode,
 * and ValidatedDeviceInfo sends them as the connectiontype param.
 */
package com.rallarel.info.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

enum ConnectionType {
    UNKNOWN(0),
    ETHERNET(1),
    WIFI(2),
    /**
     * Cellular types must keep the codes from 3 upward, because ConnectionProvider treats any code
     * at or above CELL_NETWORK's as cellular when it picks a carrier name.
     */
    CELL_NETWORK(3),

    CELL_NETWORK_2G(4),
    CELL_NETWORK_3G(5),
    CELL_NETWORK_4G(6);

    /**
     * Gets the pre-defined Id associated to the connection type
     */
    public final int code;

    ConnectionType(int code) {
        this.code = code;
    }

    /**
     * Returns the device Connection type from its Id
     *
     * @param code - connection type Id
     * @return ConnectionType
     */
    public static ConnectionType fromCode(int code) {
        // Scans all values in turn; a code that matches none, such as Integer.MIN_VALUE from an
        // empty store, yields UNKNOWN.
        for (final ConnectionType connectionType : values()) {
            if (connectionType.code == code) {
                return connectionType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the device connection type
     *
     * @param ctx - Application context
     * @return ConnectionType - the detected ConnectionType
     */
    public static ConnectionType detect(final Context ctx) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network, for example with no connection up, gives UNKNOWN.
        if (networkInfo == null) {
            return UNKNOWN;
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;

            case ConnectivityManager.TYPE_WIFI:
                return WIFI;

            case ConnectivityManager.TYPE_MOBILE:
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // Groups radio technologies into 2G, 3G and 4G; any technology not listed here
                // falls back to the generic CELL_NETWORK.
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return CELL_NETWORK_2G;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return CELL_NETWORK_3G;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return CELL_NETWORK_4G;

                    default:
                        return CELL_NETWORK;
                }
        }
        // Active networks of any other type, such as Bluetooth, are reported as UNKNOWN.
        return UNKNOWN;
    }
}
