/*
 * Caches the detected DeviceType code in its own prefs file.
 */
package com.rallarel.info.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallarel.adcontainer.R;
import com.rallarel.info.prefs.RetryablePref;

final class DeviceTypeProvider extends RetryablePref<DeviceType> {

    DeviceTypeProvider(Context context) {
        super(context);
    }

    @Override
    public DeviceType writeValue(SharedPreferences.Editor prefs) {
        DeviceType deviceType = DeviceType.detect(context);
        putInt(prefs, R.string.device_type, deviceType.code);
        return deviceType;
    }

    @Override
    public DeviceType read(SharedPreferences prefs) {
        return DeviceType.fromCode(getInt(R.string.device_type, prefs));
    }

    @Override
    public boolean needsUpdate(DeviceType param) {
        // An empty store reads as Integer.MIN_VALUE, which fromCode maps to UNKNOWN. detect never
        // returns UNKNOWN, so detection runs once, and later calls only read the stored value.
        return param == DeviceType.UNKNOWN;
    }
}
