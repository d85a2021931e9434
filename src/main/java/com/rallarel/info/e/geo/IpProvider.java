/*
 * Base for IP lookups over a list of JSON endpoints. fetchJson tries each URL in order and returns
 * the first response that is not the sentinel, and getJsonString reads one field with "" as its
 * default. Subclasses supply the URLs and the field that holds the IP.
 */
package com.rallarel.info.e.geo;

import android.content.Context;

import com.rallarel.utils.network.HttpRequestUtil;
import com.rallarel.utils.network.NetworkHelper;

import java.util.Collection;

import org.json.JSONObject;

abstract class IpProvider {

    protected abstract Collection<String> getUrls();

    final JSONObject fetchJson() {
        // An exception from one URL is ignored so that the next URL is still tried.
        for (String url : getUrls()) {
            try {
                JSONObject json = HttpRequestUtil.performRequestJson(url);
                if (json != HttpRequestUtil.NULL_JSON_OBJECT) {
                    return json;
                }
            } catch (Exception e) {
            }
        }
        return HttpRequestUtil.NULL_JSON_OBJECT;
    }

    protected abstract String parseIp(JSONObject json);

    public String getIpAddress(Context context) {
        // When every URL fails, parseIp receives the sentinel object and the field read falls back
        // to "".
        return !NetworkHelper.isNetworkConnected(context) ? "" : parseIp(fetchJson());
    }

    static String getJsonString(String field, JSONObject json) {
        String string = "";
        try {
            // A missing field or any other read error leaves the "" default in place.
            string = json.getString(field);
        } catch (Exception e) {
        }
        return string;
    }
}
