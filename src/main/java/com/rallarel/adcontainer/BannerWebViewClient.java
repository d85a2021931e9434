/*
 * Forwards WebView navigation and error events to a CacheEventListener. Finished pages other than
 * about:blank become onPageFinished, network and HTTP errors become onLoadFailed, and link
 * navigation is decided by the listener. The newer request-based overloads convert their arguments
 * and call the string-based ones, so each event has a single handler.
 */
package com.rallarel.adcontainer;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallarel.adcontainer.listener.CacheEventListener;

/**
 * Handles events from {@link BaseCacheLoader}.
 */
final class BannerWebViewClient extends WebViewClient {

    private CacheEventListener listener;

    /**
     * Default constructor.
     *
     * @param listener cache event listener
     */
    BannerWebViewClient(CacheEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        // Loads of about:blank are ignored, so a blank page does not count as the ad having
        // finished.
        if (!url.equals("about:blank")) {
            listener.onPageFinished();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String msg = "failingUrl: " + failingUrl + " description: " + description;
        listener.onLoadFailed(msg);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // Redirect to deprecated method, so you can use it in all SDK versions
        onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
    }

    /**
     * An error status on any request the page makes, not only the main document, fails the load.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onReceivedHttpError(WebView view, WebResourceRequest rq, WebResourceResponse err) {
        String format = "request: %s\n code: %s\n reasonPhrase: %s";
        String msg = "got http error on request: " + String.format(format, rq.getUrl(), err.getStatusCode(), err.getReasonPhrase());
        listener.onLoadFailed(msg);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView fetch every resource itself.
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
        return shouldOverrideUrlLoading(view, req.getUrl().toString());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True from the listener stops the WebView from navigating; false lets it load the URL.
        return listener.shouldOverrideUrlLoading(url);
    }
}
