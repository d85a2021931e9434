/*
 * A loader that uses the default settings configurator. Both public constructors pass through the
 * private char overload into BaseCacheLoader's (Context, byte) constructor with 0.
 */
package com.rallarel.adcontainer;

import android.content.Context;

class DefaultCacheLoader extends BaseCacheLoader {
    public DefaultCacheLoader(Context context) {
        this(context, (byte) 0);
    }

    @SuppressWarnings("UnusedParameters")
    public DefaultCacheLoader(Context context, byte unused) {
        this(context, (char) 0);
    }

    private DefaultCacheLoader(Context context, char unused) {
        super(context, (byte) 0);
    }

    @Override
    WebSettingsConfigurator createSettingsConfig() {
        return new WebSettingsConfigurator();
    }
}
