/*
 * Checks when LocalityProvider returns its stored values and when it fetches them again from the
 * geo service. Stored values are returned while the country is present and the last-updated time
 * is within the ttl; a missing country or an expired time triggers a fetch that replaces them. The
 * tests write the provider's own preference keys directly to set up each case.
 */
package com.rallarel.info.geo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallarel.Host;
import com.rallarel.utils.Strings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built when the test instance is created, before setUp runs Host.start.
     */
    private final LocalityProvider locality = new LocalityProvider(context);
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * An empty country removes the key rather than storing "", and commit writes synchronously
     * before the provider reads.
     */
    private void store(String country, long updatedAt) {
        SharedPreferences.Editor editor = context.getSharedPreferences("LocalityProvider", Context.MODE_PRIVATE).edit()
                .putString("geo_city", "Paris").putLong("LocalityProvider_last_updated", updatedAt);
        (country.isEmpty() ? editor.remove("geo_country") : editor.putString("geo_country", country)).commit();
    }

    private LocalityInfo read() {
        return locality.toParams();
    }

    @Test
    public void aStoredValueIsFetchedAgainOnlyWhenNeedsUpdateSaysSo() {
        store("FRA", now);
        // Complete and fresh, so the stored city Paris is returned unchanged.
        assertEquals("Paris", read().city);

        // no country: needsUpdate, so the geo stand-in's answer for this machine replaces it
        store("", now);
        assertEquals("NOR", read().country);
        assertEquals("Oslo", read().city);
    }

    @Test
    public void anExpiringValueIsFetchedAgainOnceItsTtlHasPassed() {
        // now - ttl - 1 puts the update 1 ms past the ttl.
        store("FRA", now - locality.getTtl() - 1);
        assertEquals("Oslo", read().city);
    }

    @Test
    public void localityTakesTheFirstNonEmptyValueElseTheDefault() {
        // The first argument acts as the fallback: with "" and "Bergen" after it, "Bergen" is
        // returned; given alone, "Oslo" is returned.
        assertEquals("Bergen", Strings.firstNonEmpty("Oslo", "", "Bergen"));
        assertEquals("Oslo", Strings.firstNonEmpty("Oslo"));
    }
}
