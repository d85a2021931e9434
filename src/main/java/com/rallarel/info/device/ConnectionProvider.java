/*
 * Caches the current connection type, carrier name and IP address in its own prefs file for ten
 * minutes through ExpiringPref. While the stored reading is younger than the TTL, toParams reads
 * it, and still refreshes if needsUpdate finds a field missing or the live network type changed.
 * Otherwise fetchValue takes a new reading and ExpiringPref stamps the time.
 */
package com.rallarel.info.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.rallarel.adcontainer.R;
import com.rallarel.info.e.geo.IpInfoProvider;
import com.rallarel.info.prefs.ExpiringPref;

final class ConnectionProvider extends ExpiringPref<ConnectionSnapshot> {

    ConnectionProvider(Context context) {
        super(context);
    }

    @Override
    public ConnectionSnapshot read(SharedPreferences prefs) {
        ConnectionType connectionType = ConnectionType.fromCode(getInt(R.string.device_connection, prefs));
        String carrier = getString(R.string.device_carrier, prefs);
        String ip = getString(R.string.device_ip, prefs);
        return new ConnectionSnapshot(connectionType, carrier, ip);
    }

    @Override
    public boolean needsUpdate(ConnectionSnapshot param) {
        // An empty store reads as code Integer.MIN_VALUE, which fromCode maps to UNKNOWN, and as
        // empty strings, so each of these tests forces a new reading.
        return param.type == ConnectionType.UNKNOWN || param.type != ConnectionType.detect(context) || param.carrier.equals("") || param.ip.equals("");
    }

    @Override
    public ConnectionSnapshot fetchValue(SharedPreferences.Editor prefs) {
        ConnectionType connectionType = ConnectionType.detect(this.context);
        String carrier;
        if (connectionType == ConnectionType.WIFI) {
            carrier = ConnectionType.WIFI.name();
        } else if (connectionType.code >= ConnectionType.CELL_NETWORK.code) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telephonyManager.getNetworkOperatorName();
        } else {
            carrier = "";
        }
        String ip = new IpInfoProvider().getIpAddress(this.context);
        putInt(prefs, R.string.device_connection, connectionType.code);
        putString(prefs, R.string.device_carrier, carrier);
        putString(prefs, R.string.device_ip, ip);
        return new ConnectionSnapshot(connectionType, carrier, ip);
    }

    @Override
    public long getTtl() {
        // Ten minutes: 1000 × 60 × 10 = 600000 ms.
        return 1000L * 60 * 10;
    }
}
