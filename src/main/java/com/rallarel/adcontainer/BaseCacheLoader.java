/*
 * WebView that renders a banner and reports how its load ends. Construction enables JavaScript,
 * hides scrollbars, sets up DOM storage and app cache, then applies the subclass's
 * WebSettingsConfigurator. Each load, of a cached web archive file or of raw markup, first
 * installs a fresh BannerChromeClient paired with a BannerWebViewClient, so the listener hears one
 * success or failure for that load. Ad clicks and http links open in an outside activity through
 * an ACTION_VIEW intent, and detachClients removes both clients before that and when the view
 * leaves its window.
 */
package com.rallarel.adcontainer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallarel.adcontainer.listener.BannerOnLoadListener;
import com.rallarel.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * General implementation of Web View ad loader.
 */
abstract class BaseCacheLoader<T extends BannerOnLoadListener> extends WebView {

    /**
     * Allows to configure {@link android.webkit.WebSettings}.
     */
    abstract WebSettingsConfigurator createSettingsConfig();

    /**
     * Default constructor.
     *
     * @param context host container
     */
    public BaseCacheLoader(Context context) {
        // The byte argument only selects the second constructor.
        this(context, (byte) 0);
    }

    /**
     * Default constructor.
     *
     * @param context            host container
     * @param defStyleAttributes unused constructor selector
     */
    public BaseCacheLoader(Context context, byte defStyleAttributes) {
        // No attributes and no default style are passed on.
        super(context, null, 0);

        // In the layout editor no settings are touched.
        if (!isInEditMode()) {
            // configure default web settings
            WebSettings settings = this.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // The container shows through until the ad draws.
            this.setBackgroundColor(Color.TRANSPARENT);
            this.setHorizontalScrollbarOverlay(false);
            this.setHorizontalScrollBarEnabled(false);
            this.setVerticalScrollbarOverlay(false);
            this.setVerticalScrollBarEnabled(false);
            this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            // Caching is set up before createSettingsConfig so a subclass configurator can
            // override it; createSettingsConfig runs during construction, before subclass fields
            // are initialised.
            setupCaching(settings);
            // configure concrete web settings
            createSettingsConfig().apply(settings);
        }
    }

    final void detachClients() {
        this.setWebChromeClient(null);
        this.setWebViewClient(null);
    }

    final void loadCachedAd(AdCache webArchive, final BannerOnLoadListener listener) {
        setupWebViewClients(listener);

        final String path = webArchive.webArchiveFilePath;
        // File access is needed to load the archive from its file path below.
        getSettings().setAllowFileAccess(true);

        final String clickUrl = webArchive.adClickUrl;

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // redirecting to the browser, when we click this
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only URLs starting with "http", https included, are opened; a null or other
                    // click URL leaves the touch to the WebView.
                    if (clickUrl != null && clickUrl.startsWith("http")) {
                        detachClients();

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                        getContext().startActivity(i);
                    }
                }
                // Returning true for ACTION_MOVE consumes moves so the WebView never scrolls;
                // every other action, including the up that opened the browser, still reaches the
                // WebView.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // using old method for android 4.3 and below
            try {
                String data = FileUtils.readText(new File(path));
                this.loadData(data, "application/x-webarchive-xml", "UTF-8");
            } catch (IOException exception) {
                // A read failure goes straight to the listener rather than through the chrome
                // client.
                listener.onFailure(exception);
            }
        } else {
            this.loadUrl("file://" + path);
        }
    }

    void loadHtml(final String markup, T listener) {
        for (int i = 0; i < markup.length(); i = (i + 4000 >= markup.length() ? markup.length() : i + 4000)) {
            int endSize = (i + 4000 >= markup.length() ? markup.length() : i + 4000);
            new StringBuilder().append("ad content: ").append(markup.substring(i, endSize));
        }

        setupWebViewClients(listener);

        // Relative URLs in the markup resolve against this base.
        String defaultDomain = "http://banner-host.example/";
        // Removing default margins and padding lets the ad start at the view's top-left corner.
        String styles = "<style>*{margin:0;padding:0;}</style>";
        String html = "<html><head>" + styles + "</head><body>" + markup + "</body></html>";
        this.loadDataWithBaseURL(defaultDomain, html, "text/html", "UTF-8", null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clients are dropped first so no callbacks reach the listener after the view leaves its
        // window.
        detachClients();
        super.onDetachedFromWindow();
    }

    void setupCaching(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(this.getContext().getCacheDir().getAbsolutePath());
        // LOAD_DEFAULT uses cached resources while they are valid and the network otherwise.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    void setupWebViewClients(BannerOnLoadListener listener) {
        // chrome client also serves as the listener of the web view client
        BannerChromeClient chromeClient = new BannerChromeClient(getContext(), listener) {
            @Override
            public final boolean shouldOverrideUrlLoading(String url) {
                // http and https links go to an outside activity and true stops the WebView
                // navigating; anything else, null included, returns false so the WebView loads it
                // itself.
                if (url != null && url.startsWith("http")) {
                    detachClients();

                    // redirecting to the browser
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(i);
                    return true;
                } else {
                    return false;
                }
            }
        };
        setWebChromeClient(chromeClient);

        setWebViewClient(new BannerWebViewClient(chromeClient));
    }
}
