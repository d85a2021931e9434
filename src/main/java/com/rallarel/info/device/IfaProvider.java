/*
 * Caches the advertising id from AdvertisingIdHelper, so a toParams that has to fetch may block up
 * to five seconds and must run off the main thread.
 */
package com.rallarel.info.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallarel.adcontainer.R;
import com.rallarel.info.prefs.RetryablePref;

final class IfaProvider extends RetryablePref<String> {

    IfaProvider(Context context) {
        super(context);
    }

    @Override
    public String writeValue(SharedPreferences.Editor prefs) {
        String value = AdvertisingIdHelper.getAdvertisingId(context);
        putString(prefs, R.string.device_ifa, value);
        return value;
    }

    @Override
    public String read(SharedPreferences prefs) {
        return getString(R.string.device_ifa, prefs);
    }

    @Override
    public boolean needsUpdate(String param) {
        // A failed lookup returns "", which putString does not store, so each later call tries
        // again.
        return param.equals("");
    }
}
