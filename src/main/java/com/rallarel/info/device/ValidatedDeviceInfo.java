/*
 * Copies a DeviceInfo and rejects it with MissingParamException when a required field is absent,
 * then flattens it into the request param map.
 */
package com.rallarel.info.device;

import com.rallarel.info.MissingParamException;
import com.rallarel.info.ParamsProvider;

import java.util.HashMap;
import java.util.Map;

public final class ValidatedDeviceInfo extends DeviceInfo implements ParamsProvider {

    public ValidatedDeviceInfo(DeviceInfo deviceInfo) throws MissingParamException {
        super(deviceInfo);

        // The checks run in this order, so the exception names the first missing field: a null os
        // together with an empty ip reports "os".
        if (deviceType == null) throw new MissingParamException("deviceType");

        if (os == null || os.isEmpty()) throw new MissingParamException("os");

        if (osVersion == null || osVersion.isEmpty()) throw new MissingParamException("osVersion");

        if (language == null || language.isEmpty()) throw new MissingParamException("language");

        if (ip == null || ip.isEmpty()) throw new MissingParamException("ip");
    }

    @Override
    public final Map<String, Object> toParams() {
        // HashMap accepts null values, so unchecked fields such as make, carrier or ifa may be put
        // as null.
        Map<String, Object> map = new HashMap<>();
        map.put("ip", ip);
        // deviceType is non-null, as the constructor checks it. connectionType is not checked, so
        // a null value leaves the param out.
        map.put("devicetype", deviceType.code);
        map.put("make", make);
        map.put("model", model);
        map.put("os", os);
        map.put("osv", osVersion);
        map.put("hwv", hardwareVersion);
        // "h" is the height and "w" the width from ScreenSize. "macsha1" takes the
        // MacAddressProvider value, which is either a SHA-1 hash or the placeholder address.
        map.put("h", displayHeight);
        map.put("w", displayWidth);
        map.put("js", javaScriptSupport);
        map.put("language", language);
        map.put("carrier", carrier);
        map.put("connectiontype", connectionType == null ? null : connectionType.code);
        map.put("ifa", ifa);
        map.put("macsha1", this.macAddress);
        return map;
    }
}
