/*
 * Performs blocking HTTP GET requests and returns the response body as a string, or parsed as
 * JSON. performRequestJson calls performRequestWithDefaultUa with no Context and a 1000 ms connect
 * timeout, and maps unparseable bodies to the NULL_JSON_OBJECT sentinel. The User-agent header
 * comes from a static cache that is filled the first time a non-null Context is passed; until then
 * an empty header is sent. The read timeout is a shared static value.
 */
package com.rallarel.utils.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.rallarel.info.device.UserAgentProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {
    private static int readTimeoutMs = 1000;
    private static String userAgent;
    /**
     * Returned instead of throwing when the body is not valid JSON, so callers can test by
     * reference; toString prints a fixed label rather than "{}".
     */
    public static final JSONObject NULL_JSON_OBJECT = new JSONObject() {
        @Override
        public final String toString() {
            return "NULL_JSON_OBJECT";
        }
    };

    @NonNull
    private static String readAll(BufferedReader bufferedReader) throws IOException {
        StringBuilder response = new StringBuilder("");
        while (true) {
            String line = bufferedReader.readLine();
            if (line == null) {
                return response.toString();
            }
            response.append(line);
        }
    }

    /**
     * Passes a null Context, so a User-agent is sent only if an earlier call cached one.
     */
    public static JSONObject performRequestJson(String httpRequestUrl) throws IOException {
        String response = performRequestWithDefaultUa(null, httpRequestUrl, 1000);
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return NULL_JSON_OBJECT;
        }
    }

    public static String performRequestWithDefaultUa(Context context, String httpRequestUrl, int connectTimeout) throws IOException {
        String response = "";
        HttpURLConnection connection = null;
        BufferedReader bufferedReader = null;
        try {
            connection = (HttpURLConnection) new URL(httpRequestUrl).openConnection();
            String userAgent;
            // The cache is written only when a Context is available, so calls without one never
            // fill it.
            if (HttpRequestUtil.userAgent == null) {
                if (context != null) {
                    UserAgentProvider userAgentProvider = new UserAgentProvider(context);
                    userAgent = userAgentProvider.toParams();
                    HttpRequestUtil.userAgent = userAgent;
                } else {
                    userAgent = "";
                }
            } else {
                userAgent = HttpRequestUtil.userAgent;
            }
            connection.addRequestProperty("User-agent", userAgent);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeoutMs);
            int responseCode = connection.getResponseCode();
            // Any 4xx status becomes an exception, which the catch below rethrows; other codes go
            // on to read the body.
            if (responseCode >= 400 && responseCode <= 499) {
                throw new Exception("Bad authentication status: " + responseCode);
            }
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                response = readAll(bufferedReader);
            }
        } catch (Throwable th) {
            if (connection != null) {
                connection.disconnect();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            // sneakyThrow throws by itself, so this throw is never reached; it only lets the
            // compiler treat the block as ending.
            throw sneakyThrow(th);
        }
        if (connection != null) {
            connection.disconnect();
        }
        // No response body was available
        if (bufferedReader == null) {
            return "";
        }
        try {
            bufferedReader.close();
        } catch (IOException e) {
        }
        return response;
    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked at runtime, so the original throwable,
        // checked or not, propagates unchanged.
        throw (T) thrown;
    }
}
