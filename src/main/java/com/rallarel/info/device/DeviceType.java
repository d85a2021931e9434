package com.rallarel.info.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Codes are sent in request params, and UNKNOWN (0) is used when no code matches.
 */
public enum DeviceType {
    PHONE(4),
    TABLET(5),
    CONNECTED_DEVICE(6),
    STB(7),
    UNKNOWN(0);

    /**
     * Gets the pre-defined Id associated to the device type
     */
    public final int code;

    DeviceType(int code) {
        this.code = code;
    }

    /**
     * Returns the device type from its Id
     *
     * @param code - device type Id
     * @return DeviceType
     */
    public static DeviceType fromCode(int code) {
        for (final DeviceType deviceType : values()) {
            if (deviceType.code == code) {
                return deviceType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the device type
     *
     * @param ctx - Application context
     * @return DeviceType - the detected DeviceType
     */
    public static DeviceType detect(final Context ctx) {

        // A TV check comes first, because TVs also report large screens.
        boolean isTv = ((UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() ==
                Configuration.UI_MODE_TYPE_TELEVISION || ctx.getPackageManager().hasSystemFeature("com.google.android.tv");
        if (isTv) {
            return STB;
        }

        // Screen size buckets are ordered, so LARGE and XLARGE both count as tablets.
        if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return TABLET;
        }

        return PHONE;
    }
}
