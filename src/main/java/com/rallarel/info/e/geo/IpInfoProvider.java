/*
 * IP-only lookup that tries four JSON endpoints in the listed order through IpProvider.fetchJson,
 * then reads the ip field of the first usable response.
 */
package com.rallarel.info.e.geo;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

public final class IpInfoProvider extends IpProvider {
    @Override
    protected final Collection<String> getUrls() {
        return Arrays.asList(
                "https://ipinfo.io/json",
                "https://ifconfig.co/json",
                "https://api.ipify.org/?format=json",
                "https://ipapi.co/json"
        );
    }

    @Override
    protected final String parseIp(JSONObject json) {
        return getJsonString("ip", json);
    }
}
