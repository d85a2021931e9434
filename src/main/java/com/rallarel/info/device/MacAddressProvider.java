package com.rallarel.info.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rallarel.adcontainer.R;
import com.rallarel.info.prefs.RetryablePref;
import com.rallarel.utils.Sha1Hash;
import com.rallarel.utils.network.NetworkHelper;

final class MacAddressProvider extends RetryablePref<String> {

    MacAddressProvider(Context context) {
        super(context);
    }

    /**
     * Reads the device MAC address, falling back to the Wi-Fi connection info,
     * and stores its SHA-1 hash. The placeholder address is stored when no known address or hash
     * is available.
     *
     * @param prefs - The shared preferences associated to MacAddressProvider instance
     */
    @Override
    public String writeValue(SharedPreferences.Editor prefs) {
        // The second source is tried when the first gives nothing usable.
        String value = NetworkHelper.getMacAddress();

        if (value == null || NetworkHelper.isUnknownMacAddress(value)) {
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            value = wifiInfo.getMacAddress();
        }

        if (value == null || NetworkHelper.isUnknownMacAddress(value)) {
            // This placeholder is also what needsUpdate treats as "retry", so it is stored but
            // will be replaced on the next call.
            value = "02:00:00:00:00:00";
        } else {
            String sha1 = Sha1Hash.sha1(value);
            // If hashing returns its input unchanged, the result is treated as a failure and
            // replaced with the placeholder.
            value = sha1.equals(value) ? "02:00:00:00:00:00" : sha1;
        }

        putString(prefs, R.string.device_mac_address, value);
        return value;
    }

    /**
     * Reads the stored hashed MAC address
     *
     * @param prefs - The shared preferences associated to MacAddressProvider instance
     * @return the stored value, or an empty string if nothing is stored
     */
    @Override
    public String read(SharedPreferences prefs) {
        return getString(R.string.device_mac_address, prefs);
    }

    @Override
    public boolean needsUpdate(String param) {
        return param.equals("02:00:00:00:00:00") || param.equals("");
    }
}
