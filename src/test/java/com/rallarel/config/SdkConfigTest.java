/*
 * Checks that SdkConfig's builder stores the caching flag and the exclusion set, that getSdkConfig
 * reads both back, and what it reads when nothing is stored. Both tests rely on Robolectric
 * starting each test with empty shared preferences.
 */
package com.rallarel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applyStoresWhatGetSdkConfigReadsBack() {
        // The builder's calls only collect values; nothing is stored until apply.
        SdkConfig.getConfigBuilder(context).setCacheEnabled(false).excludeCachingFor("a", "b").apply();

        SdkConfig config = SdkConfig.getSdkConfig(context);
        assertFalse(config.isCachingEnabled());
        // The exclusions are compared as a set, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), config.getExcluded());

        // a config applied without exclusions clears them
        SdkConfig.getConfigBuilder(context).apply();
        assertEquals(Collections.emptySet(), SdkConfig.getSdkConfig(context).getExcluded());
    }

    @Test
    public void nothingStoredMeansCachingOnWithNoExclusions() {
        SdkConfig config = SdkConfig.getSdkConfig(context);
        assertTrue(config.isCachingEnabled());
        assertEquals(Collections.emptySet(), config.getExcluded());
    }
}
