/*
 * Checks that AdPreRenderIntentService writes a cache row and an archive file into
 * AdCacheDatabase, and that InterstitialActivity shows that cache with a close button and then
 * deletes it. Pre-rendering follows the stored SdkConfig, and without a container id it fills free
 * slots in turn across registered containers. setUp fetches the database only after Host.start has
 * cleared the previous instance.
 */
package com.rallarel.adcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rallarel.Host;
import com.rallarel.config.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndPreRenderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdCacheDatabase database;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Fetched after Host.start, so it is not an instance left over from an earlier test.
        database = AdCacheDatabase.getInstance(context);
    }

    /** Starts the service as the system does and waits until it has handled the intent. */
    private void preRender(String containerId) throws Exception {
        Host.runService(AdPreRenderIntentService.class,
                new Intent(context, AdPreRenderIntentService.class).putExtra("containerId", containerId));
    }

    /**
     * Counts the cache rows stored for one container.
     */
    private int caches(String containerId) {
        return database.queryCount("SELECT COUNT(*) FROM containers_cache WHERE container_id=?", containerId);
    }

    private InterstitialActivity interstitial(String containerId) throws Exception {
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class,
                new Intent(context, InterstitialActivity.class).putExtra("containerId", containerId)).setup().get();
        // The activity is ready once it has finished or its loader view has been attached to a
        // parent.
        Host.await(() -> activity.isFinishing() || activity.loader.getParent() != null);
        return activity;
    }

    @Test
    public void preRenderCachesAnAdForTheContainer() throws Exception {
        preRender("interstitial-main");
        AdCache cache = database.findCache("interstitial-main");
        // The stored click URL is the link from the interstitial-main ad in the server's
        // inventory.
        assertEquals("https://games.example/play/level-1", cache.adClickUrl);
        assertTrue(new java.io.File(cache.webArchiveFilePath).isFile());
    }

    @Test
    public void interstitialShowsTheCacheWithACloseButtonAndUsesItUp() throws Exception {
        preRender("interstitial-main");
        InterstitialActivity activity = interstitial("interstitial-main");
        assertFalse(activity.isFinishing());
        // Showing the interstitial uses up its cache, leaving zero rows.
        assertEquals(0, caches("interstitial-main"));
        ViewGroup layout = (ViewGroup) activity.loader.getParent();
        // The close button is the second child of the loader's parent.
        ImageButton close = (ImageButton) layout.getChildAt(1);

        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialWithoutCacheFinishes() throws Exception {
        // Nothing was pre-rendered for this container, so the activity finishes at once.
        assertTrue(interstitial("banner-news").isFinishing());
    }

    @Test
    public void preRenderObeysTheCachingConfig() throws Exception {
        // An excluded container gets no cache; afterwards, turning caching off stops it for every
        // container.
        SdkConfig.getConfigBuilder(context).excludeCachingFor("banner-news").apply();
        preRender("banner-news");
        assertEquals(0, caches("banner-news"));

        SdkConfig.getConfigBuilder(context).setCacheEnabled(false).apply();
        preRender("banner-home");
        assertEquals(0, caches("banner-home"));
    }

    @Test
    public void preRenderWithoutContainerFillsTheFreeSlotsRoundRobin() throws Exception {
        database.getWritableDatabase().execSQL("INSERT INTO containers (container_id) VALUES (?)", new Object[]{"banner-home"});
        preRender("banner-news");
        // News already has one cache; the null run adds home, news, home, so each ends with 2.
        preRender(null);
        // one slot was taken, so three more ads: home, news, home
        assertEquals(2, caches("banner-home"));
        assertEquals(2, caches("banner-news"));
    }
}
