/*
 * Builds request URLs. getRequestUrl loads a base URL once from a properties file in the app
 * assets and caches it statically. buildUrl appends the query parameters of each ParamsProvider,
 * then a fixed app=1 parameter.
 */
package com.rallarel.utils;

import android.content.Context;
import android.net.Uri;

import com.rallarel.adcontainer.R;
import com.rallarel.info.ParamsProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class UrlHelper {

    public static final class ApiUrl {

        private static String cachedUrl;

        /**
         * Synchronized so that concurrent first calls load the file only once. A missing property
         * leaves the cache null, so the file is read again on the next call.
         */
        public static synchronized String getRequestUrl(Context context) throws IOException {
            if (cachedUrl == null) {
                Properties properties = new Properties();
                InputStream in = context.getAssets().open(context.getString(R.string.smartyPropertiesFile));
                try {
                    properties.load(in);
                } finally {
                    // The stream is closed even when load throws; the exception then propagates
                    // and nothing is cached.
                    in.close();
                }
                cachedUrl = properties.getProperty(context.getString(R.string.requestUrlPropertyName));
            }
            return cachedUrl;
        }

        public static String buildUrl(String baseUrl, Collection<ParamsProvider> paramsProviders) {
            Uri baseUri = Uri.parse(baseUrl);
            Uri.Builder uriBuilder = baseUri.buildUpon();
            // A base URL without a scheme, such as "host/path", gets http.
            if (baseUri.getScheme() == null) {
                uriBuilder.scheme("http");
            }
            for (ParamsProvider provider : paramsProviders) {
                appendParams(uriBuilder, provider.toParams());
            }
            // app=1 is always appended last, after every provider's parameters.
            Map<String, Object> map = new HashMap<>();
            map.put("app", 1);
            appendParams(uriBuilder, map);
            return uriBuilder.build().toString();
        }

        private static void appendParams(Uri.Builder uriBuilder, Map<String, Object> params) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                String stringValue = value == null ? null : value.toString();
                // Null and empty values are skipped. A key returned by two providers is appended
                // twice, since appendQueryParameter adds rather than replaces.
                if (stringValue == null || stringValue.isEmpty()) continue;
                uriBuilder.appendQueryParameter(entry.getKey(), stringValue);
            }
        }
    }
}
