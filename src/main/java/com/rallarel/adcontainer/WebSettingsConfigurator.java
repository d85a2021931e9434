/*
 * Turns off zoom, wide viewport, light touch, zoom controls and file access on a WebView's
 * settings, and on API level HONEYCOMB or later also turns off content access. The loaders return
 * it from createSettingsConfig.
 */
package com.rallarel.adcontainer;

import android.os.Build;
import android.webkit.WebSettings;

class WebSettingsConfigurator {

    public void apply(WebSettings settings) {
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(false);
        settings.setLightTouchEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }
}
