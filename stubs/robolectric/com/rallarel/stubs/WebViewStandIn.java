package com.rallarel.stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Renderer stand-in: a Robolectric shadow of WebView (registered with shadows= in
 * robolectric.properties), not a browser engine. A page load reports what a real successful load
 * reports (ShadowWebView's callbacks: progress up to 100, page finished); a file:// URL whose file
 * is missing reports onReceivedError instead; saveWebArchive writes the loaded page to a new file
 * in the given folder and hands its path to the callback.
 */
@Implements(WebView.class)
public class WebViewStandIn extends ShadowWebView {
    @RealObject
    private WebView webView;
    private String page = "";

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        page = data;
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        File file = url.startsWith("file://") ? new File(url.substring("file://".length())) : null;
        // Non-file URLs report success without fetching anything, unlike WebView, which loads them
        // and can fail.
        if (file == null || file.isFile()) {
            page = file == null ? "" : read(file);
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
            return;
        }
        performNoPageLoadClientCallbacks();
        super.loadUrl(url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "File not found", url);
                }
            }
        });
    }

    @Implementation
    protected void saveWebArchive(String basename, boolean autoname, final ValueCallback<String> callback) {
        String path = null;
        try {
            File archive = autoname ? File.createTempFile("archive", ".mht", new File(basename)) : new File(basename);
            FileOutputStream out = new FileOutputStream(archive);
            try {
                // Writes the page text as loaded, not the web archive (MHTML) that WebView saves.
                out.write(page.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            path = archive.getAbsolutePath();
        } catch (IOException e) {
            // a real WebView hands null to the callback when the archive cannot be saved
        }
        final String result = path;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(result);
                }
            });
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
