package com.rallarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.rallarel.stubs.AdvertisingIdStandIn;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the tests' host does beside Robolectric: registers the advertising-id stand-in, clears the
 * SDK's process-wide singletons that Robolectric keeps from one test to the next, and runs the
 * main looper while the SDK works on its own threads.
 */
public final class Host {

    public static AdvertisingIdStandIn start() throws Exception {
        // Robolectric keeps static fields between tests. Without this, a test would reuse the
        // previous test's database. A wrong field name throws NoSuchFieldException.
        clear("com.rallarel.adcontainer.AdCacheDatabase", "instance");
        clear("com.rallarel.utils.network.HttpRequestUtil", "userAgent");
        return AdvertisingIdStandIn.register(RuntimeEnvironment.getApplication());
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // An old value that can be closed is closed before it is dropped, so its resources are
        // released.
        if (field.get(null) instanceof AutoCloseable) {
            ((AutoCloseable) field.get(null)).close();
        }
        field.set(null, null);
    }

    /** The last start of that service the application recorded, or null. */
    public static Intent startedService(Class<?> service) {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // An intent with no component is skipped, and a later match replaces an earlier one,
            // so the latest start wins.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                last = intent;
            }
        }
        return last;
    }

    /** Starts the service as the system does, waits until it stops itself, then destroys it. */
    public static <T extends Service> T runService(Class<T> service, Intent intent) throws Exception {
        // This starts the service with flags 0 and startId 1.
        final ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // A service that never calls stopSelf makes await fail after 30 s.
        await(() -> shadowOf(controller.get()).isStoppedBySelf());
        return controller.destroy().get();
    }

    /** Runs the main looper until done() holds, for 30 seconds at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            // done() is checked before each idle, so a condition that already holds returns
            // without running the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
