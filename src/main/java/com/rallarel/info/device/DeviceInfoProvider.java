/*
 * Assembles a DeviceInfo from build constants, the locale, the screen size and the other per-field
 * stores, and keeps nothing in its own prefs. toParams calls read, and if the IP it got is empty,
 * calls writeValue through refresh. The two differ only in that writeValue forces a new connection
 * reading.
 */
package com.rallarel.info.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

import com.rallarel.info.prefs.SimplePref;

public final class DeviceInfoProvider extends SimplePref<DeviceInfo> {

    public DeviceInfoProvider(Context context) {
        super(context);
    }

    /**
     * Builds the value on each call instead of parsing prefs. The connection comes from
     * ConnectionProvider.toParams, so it may be up to ten minutes old, and each sub-store reads
     * its own file and refreshes only when its needsUpdate says so.
     */
    @Override
    public DeviceInfo read(SharedPreferences prefs) {
        ScreenSize screenSize = ScreenSize.measure(context);
        ConnectionSnapshot latestConnection = new ConnectionProvider(context).toParams();
        DeviceInfo.DeviceInfoBuilder builder = DeviceInfo.builder();
        builder.language = Locale.getDefault().getLanguage();
        builder.deviceType = new DeviceTypeProvider(context).toParams();
        builder.ip = latestConnection.ip;
        builder.carrier = latestConnection.carrier;
        builder.connectionType = latestConnection.type;
        builder.ifa = new IfaProvider(context).toParams();
        builder.macAddress = new MacAddressProvider(context).toParams();
        builder.userAgent = new UserAgentProvider(context).toParams();
        builder.displayWidth = screenSize.width;
        builder.displayHeight = screenSize.height;
        builder.javaScriptSupport = 1;
        builder.make = Build.MANUFACTURER;
        builder.model = Build.MODEL;
        builder.os = "Android";
        builder.osVersion = Build.VERSION.RELEASE;
        builder.hardwareVersion = Build.DEVICE;
        return builder.build();
    }

    @Override
    public DeviceInfo writeValue(SharedPreferences.Editor prefs) {
        ScreenSize screenSize = ScreenSize.measure(context);
        // refresh skips the ten-minute cache, so the IP is looked up again rather than taken from
        // the stored reading.
        ConnectionSnapshot latestConnection = new ConnectionProvider(context).refresh();

        DeviceInfo.DeviceInfoBuilder builder = DeviceInfo.builder();
        builder.make = Build.MANUFACTURER;
        builder.model = Build.MODEL;
        builder.os = "Android";
        builder.osVersion = Build.VERSION.RELEASE;
        builder.hardwareVersion = Build.DEVICE;
        builder.javaScriptSupport = 1;
        builder.language = Locale.getDefault().getLanguage();
        builder.displayWidth = screenSize.width;
        builder.displayHeight = screenSize.height;
        builder.ip = latestConnection.ip;
        builder.carrier = latestConnection.carrier;
        builder.connectionType = latestConnection.type;
        // Nothing is put into the editor here, so the commit that refresh makes afterwards writes
        // nothing.
        builder.macAddress = new MacAddressProvider(context).toParams();
        builder.ifa = new IfaProvider(context).toParams();
        builder.userAgent = new UserAgentProvider(context).toParams();
        builder.deviceType = new DeviceTypeProvider(context).toParams();
        return builder.build();
    }

    @Override
    public boolean needsUpdate(DeviceInfo param) {
        // Only the IP decides. An IP that is still empty after the forced refresh is returned as
        // it is.
        return param.ip.equals("");
    }
}
