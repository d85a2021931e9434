/*
 * Extends the base banner settings by turning off wide-viewport layout and zoomed-out overview
 * mode.
 */
package com.rallarel.adcontainer;

import android.webkit.WebSettings;

/**
 * Standard {@link android.webkit.WebSettings} for banners.
 */
final class BasicWebSettings extends WebSettingsConfigurator {

    @Override
    public final void apply(WebSettings settings) {
        super.apply(settings);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
    }
}
