/*
 * Exercises BannerContainer inside a plain activity. Loading renders an archived file from the
 * cache directory into a WebView that stays invisible until showAd, and showing uses up the cache
 * and starts a new pre-render. The tests also cover taps and followed links that open VIEW
 * intents, how the anchor line is read, the refresh timer and its stop on destroy, and the
 * messages failures pass to the listener. Every test builds a fresh container through banner(),
 * which makes it the activity's content view, and waits through load(), which idles the main
 * looper until a callback fires.
 */
package com.rallarel.adcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallarel.Host;
import com.rallarel.adcontainer.listener.BannerOnLoadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BannerContainerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Drops the cache database and user agent kept from earlier tests before the activity is
        // built.
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BannerContainer banner(String containerId) {
        BannerContainer banner = new BannerContainer(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adContainerId, containerId)
                .addAttribute(R.attr.banner_width, "320dp")
                .addAttribute(R.attr.banner_height, "50dp")
                .build());
        // Makes the container the activity's content view, so it is attached to a window before it
        // loads.
        activity.setContentView(banner);
        return banner;
    }

    /** Loads with a listener and gives what it was told: "loaded" or the failure's message. */
    private static String load(BannerContainer banner) throws Exception {
        final String[] outcome = new String[1];
        banner.loadAd(new BannerOnLoadListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "loaded";
            }

            @Override
            public void onFailure(Exception e) {
                outcome[0] = e.getMessage();
            }
        });
        // Returns once either callback has set the outcome; await fails the test after 30 s.
        Host.await(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void loadAdRendersTheArchivedMarkupAndShowAdShowsIt() throws Exception {
        BannerContainer banner = banner("banner-home");
        assertEquals("loaded", load(banner));
        WebView webView = (WebView) banner.getChildAt(0);
        String archive = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL is a file URL under dataDir/smartyCache, so the WebView renders the
        // archive rather than the server's markup; the URL itself is the failure message.
        assertTrue(archive, archive.startsWith("file://" + activity.getApplicationInfo().dataDir + "/smartyCache/"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // After a load the container is visible while its WebView stays invisible until showAd.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        banner.showAd();
        assertEquals(View.VISIBLE, webView.getVisibility());
        // the shown cache is used up, and a new one is pre-rendered for the container
        Intent preRender = Host.startedService(AdPreRenderIntentService.class);
        assertEquals("banner-home", preRender.getStringExtra("containerId"));
    }

    @Test
    public void tapOnTheShownAdOrALinkItFollowsOpensIt() throws Exception {
        BannerContainer banner = banner("banner-news");
        assertEquals("loaded", load(banner));
        banner.showAd();
        WebView webView = (WebView) banner.getChildAt(0);
        // a link the page follows opens the same way, and only an http one
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // about:blank returns false and stays in the WebView; an http link returns true and opens
        // in a started activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/more"));
        assertEquals("https://news.example/more", shadowOf(activity).getNextStartedActivity().getDataString());

        long now = SystemClock.uptimeMillis();
        // A tap opens the click URL read from the banner-news ad's anchor.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("https://news.example/subscribe", click.getDataString());
    }

    @Test
    public void theClickUrlIsReadFromTheFirstAnchorAloneWhenItClosesOnItsLine() throws Exception {
        File archive = File.createTempFile("archive", ".mht");
        // Two anchors on separate lines: the first closes on its own line, so it alone is returned
        // and the second is never read.
        Files.write(archive.toPath(), "<a name=\"top\"></a>\n<a href=\"https://other.example/\">x</a>\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("<a name=\"top\"></a>", ContainerCache.readAnchorLines(archive.getPath()));
    }

    @Test
    public void refreshTimeReloadsTheAdUntilDestroyed() throws Exception {
        BannerContainer banner = banner("banner-home");
        // Counts successful loads, so the first load and the refresh can be told apart.
        final int[] loads = new int[1];
        banner.loadAd(new BannerOnLoadListener() {
            @Override
            public void onSuccess() {
                loads[0]++;
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        Host.await(() -> loads[0] == 1);
        final WebView webView = (WebView) banner.getChildAt(0);
        final String first = shadowOf(webView).getLastLoadedUrl();
        // the shortest refresh time is 20 s
        Host.await(() -> loads[0] == 2);
        String second = shadowOf(webView).getLastLoadedUrl();
        // A different file URL shows that the refresh rendered a new archive.
        assertTrue(second.startsWith("file://") && !second.equals(first));

        banner.destroy();
        // 22 s is longer than the 20 s refresh, so an unchanged URL afterwards shows that destroy
        // stopped the timer.
        long end = System.currentTimeMillis() + 22000;
        Host.await(() -> System.currentTimeMillis() > end);
        assertEquals(second, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        BannerContainer banner = banner("no-such-container");
        // An id the server has no ad for gets an empty body, reported as "No ad to show".
        assertEquals("No ad to show", load(banner));
        // a failed container is hidden, and a hidden one is not loaded
        assertEquals(View.GONE, banner.getVisibility());
        // A second load on the now hidden container fails with "error code: 2".
        assertEquals("error code: 2", load(banner));

        // A cache row for banner-home whose archive path holds no file makes the render fail.
        AdCacheDatabase.getInstance(activity).getWritableDatabase().execSQL("INSERT INTO containers_cache "
                + "(container_id, click_url, cache_file_path) VALUES (?, ?, ?)", new Object[]{"banner-home", "", "/gone.mht"});
        assertEquals("Got ad rendering problems", load(banner("banner-home")));

        // With no active network the load fails with "error code: 1".
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("error code: 1", load(banner("banner-news")));
    }
}
