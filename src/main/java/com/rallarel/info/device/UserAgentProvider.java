/*
 * Caches the WebView user agent string, trying up to three sources in turn: the static default on
 * API 17 and later, a WebSettings built by reflection, and a WebView created on the main thread
 * while the caller waits. An empty result is not stored, so needsUpdate makes every later toParams
 * try again.
 */
package com.rallarel.info.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallarel.adcontainer.R;
import com.rallarel.info.prefs.RetryablePref;
import com.rallarel.utils.MainThreadTask;

import java.lang.reflect.Constructor;

public final class UserAgentProvider extends RetryablePref<String> {

    public UserAgentProvider(Context context) {
        super(context);
    }

    private String readUserAgent(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // Any exception here falls through to the reflective path instead of failing.
                return WebSettings.getDefaultUserAgent(context);
            } catch (final Exception ex) {
            }
        }

        try {
            // Reflects on a WebSettings constructor taking a Context and a WebView. If it is
            // absent or throws, the catch moves on to the WebView fetcher.
            Constructor<WebSettings> constructor = WebSettings.class
                    .getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            WebSettings settings = constructor.newInstance(context, null);
            return settings.getUserAgentString();
        } catch (final Exception ex) {
            final WebViewUserAgentFetcher fetcher = new WebViewUserAgentFetcher();

            // A new fetcher starts with an empty userAgent, so this returns what fetch finds, or
            // "" if that fails or times out.
            return !fetcher.userAgent.isEmpty()
                    ? fetcher.userAgent : fetcher.fetch(context);
        }
    }

    @Override
    public final String writeValue(SharedPreferences.Editor prefs) {
        String userAgent = readUserAgent(context);
        // A null from any source becomes "", which putString skips and needsUpdate reports as
        // missing.
        userAgent = userAgent == null ? "" : userAgent;

        putString(prefs, R.string.device_ua, userAgent);
        return userAgent;
    }

    @Override
    public final String read(SharedPreferences prefs) {
        return getString(R.string.device_ua, prefs);
    }

    @Override
    public final boolean needsUpdate(String param) {
        return param.equals("");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private final class WebViewUserAgentFetcher {
        /**
         * The main-thread task writes this, and the caller reads it after the wait.
         */
        String userAgent = "";
        boolean done;

        /**
         * Reads the user agent from a WebView created on the main thread,
         * waiting up to five seconds for the result.
         */
        final String fetch(final Context context) {

            final Thread callingThread = Thread.currentThread();

            new MainThreadTask(context) {
                @Override
                protected final void execute() {
                    try {
                        WebViewUserAgentFetcher.this.userAgent = new WebView(context).getSettings().getUserAgentString();
                    } catch (final Exception ex) {
                    } finally {
                        // done is set and notify sent under the caller's monitor, the same lock
                        // fetch holds while it checks done, so a task that finishes before the
                        // wait starts is not missed.
                        synchronized (callingThread) {
                            WebViewUserAgentFetcher.this.done = true;
                            callingThread.notify();
                        }
                    }
                }
            }.executeOnMainThread();

            try {
                synchronized (callingThread) {
                    // Waits at most 5 s, and not at all if the task has already finished. This must
                    // not be called on the main thread, or the task cannot run until the wait ends.
                    if (!this.done) {
                        callingThread.wait(5000);
                    }
                }
            } catch (final InterruptedException ignored) {
            }

            return this.userAgent;
        }
    }
}
