/*
 * Drives the SDK as an embedding app would, under Robolectric. An activity inits the SDK and hosts
 * a banner container, then one test walks through six steps: the alarm init scheduled, loading and
 * showing the banner, a tap on it, a pre-render of an interstitial into the cache, and opening
 * that interstitial. The steps share the activity, its banner field and the cache directory, and
 * their order matters: showAd is only called from the load's success callback, and the
 * interstitial shows what the pre-render cached. Host.start must run before the activity is built,
 * so that SDK singletons kept from earlier tests are cleared first.
 */
package com.rallarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.rallarel.Host;
import com.rallarel.RallaRel;
import com.rallarel.adcontainer.AdPreRenderIntentService;
import com.rallarel.adcontainer.BannerContainer;
import com.rallarel.adcontainer.InterstitialActivity;
import com.rallarel.adcontainer.R;
import com.rallarel.adcontainer.listener.BannerOnLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Example: the embedding app's part, with Robolectric as the host (README: mvn test -Pexample). It
 * prints what each step returned and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /** The app's activity: its layout holds a BannerContainer declared as an app declares it. */
    public static class MainActivity extends Activity {
        /**
         * Kept as a field so the test can reach the container once setup has run.
         */
        BannerContainer banner;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Init runs before the container is built; step 1 reads the repeating alarm it
            // schedules.
            RallaRel.init(this);
            // The attributes are built in code with the values an XML layout would declare: the
            // container id and a 320dp by 50dp size.
            banner = new BannerContainer(this, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.adContainerId, "banner-home")
                    .addAttribute(R.attr.banner_width, "320dp")
                    .addAttribute(R.attr.banner_height, "50dp")
                    .build());
            FrameLayout layout = new FrameLayout(this);
            layout.addView(banner);
            setContentView(layout);
        }
    }

    @Test
    public void run() throws Exception {
        // Clears the cached SDK singletons before the activity's onCreate calls init.
        Host.start();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Activity.ALARM_SERVICE);
        // The interval is in milliseconds, so dividing by 60000 gives minutes: the 2 700 000 ms
        // that RallaRelTest expects prints as 45.
        System.out.println("1. RallaRel.init scheduled: " + shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent()
                + " every " + shadowOf(alarms).peekNextScheduledAlarm().interval / 60000 + " min");

        // A one-element array lets the anonymous listener hand its result back, since captured
        // locals must be effectively final.
        final String[] outcome = new String[1];
        app.banner.loadAd(new BannerOnLoadListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "loaded";
                // Showing from inside onSuccess means showAd only runs once an ad has loaded.
                app.banner.showAd();
            }

            @Override
            public void onFailure(Exception e) {
                outcome[0] = "failed: " + e.getMessage();
            }
        });
        // The listener fires only after the SDK's background work posts back to the main looper,
        // so await idles that looper until an outcome is set or 30 s pass.
        Host.await(() -> outcome[0] != null);
        // Reads the request log from the directory named by the standin.dir system property; its
        // last line is the banner's request.
        List<String> requests = Files.readAllLines(Paths.get(System.getProperty("standin.dir"), "ad-requests.log"));
        // The ad is rendered into a WebView that is the container's first child.
        WebView ad = (WebView) app.banner.getChildAt(0);
        System.out.println("2. loadAd: " + outcome[0] + "; the ad stand-in received "
                + requests.get(requests.size() - 1));
        System.out.println("3. showAd: rendered " + shadowOf(ad).getLastLoadedUrl() + ", shown: " + ad.isShown());

        long now = SystemClock.uptimeMillis();
        // One ACTION_UP at (10, 10), with down time and event time both now, is the tap the
        // WebView reacts to.
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap starts an activity; the shadow records that intent rather than launching
        // anything.
        Intent click = shadowOf(app).getNextStartedActivity();
        System.out.println("4. tap on the ad started: " + click.getAction() + " " + click.getDataString());

        // runService returns only after the service has stopped itself, so the cache is written
        // before the directory is listed.
        Host.runService(AdPreRenderIntentService.class,
                new Intent(app, AdPreRenderIntentService.class).putExtra("containerId", "interstitial-main"));
        File cacheDir = new File(app.getApplicationInfo().dataDir, "smartyCache");
        System.out.println("5. pre-render of interstitial-main cached: " + Arrays.toString(cacheDir.list()) + " in " + cacheDir);

        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class,
                new Intent(app, InterstitialActivity.class).putExtra("containerId", "interstitial-main")).setup().get();
        // The interstitial's own layout is the first child of the activity's content frame.
        FrameLayout layout = (FrameLayout) ((FrameLayout) interstitial.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the activity has either finished, as it does without a cache, or holds two
        // children: the ad and its close button.
        Host.await(() -> interstitial.isFinishing() || layout.getChildCount() == 2);
        System.out.println("6. interstitial: " + (interstitial.isFinishing() ? "finished"
                : "shows " + layout.getChildAt(0) + " with close button " + layout.getChildAt(1)
                + "; cache left: " + Arrays.toString(cacheDir.list())));
    }
}
