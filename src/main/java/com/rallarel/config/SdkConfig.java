/*
 * Holds the SDK's caching switch and the set of container ids excluded from caching. Callers get a
 * Builder through getConfigBuilder, change it, and call apply to write it through
 * PreferencesStore. getSdkConfig gets a Builder back from the store's toParams and builds it into
 * an SdkConfig.
 */
package com.rallarel.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class SdkConfig {
    private final Set<String> excludedContainers;
    private final boolean cachingEnabled;

    private SdkConfig(boolean cachingEnabled, Set<String> exclusions) {
        this.cachingEnabled = cachingEnabled;
        this.excludedContainers = exclusions;
    }

    public Set<String> getExcluded() {
        return excludedContainers;
    }

    /**
     * The Builder starts from the defaults, not from the stored values, so apply replaces both
     * stored keys, and a Builder with no exclusions clears any that were saved.
     */
    public static Builder getConfigBuilder(Context context) {
        return new Builder(new PreferencesStore(context));
    }

    public static SdkConfig getSdkConfig(Context context) {
        return new PreferencesStore(context).toParams().build();
    }

    @Override
    public String toString() {
        return "SdkConfig{" +
                "cachingEnabled=" + cachingEnabled +
                ", excluded=" + excludedContainers +
                '}';
    }

    public boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public static class Builder {
        private boolean cachingEnabled = true;
        private Set<String> excludedContainers = new HashSet<>();
        private PreferencesStore store;

        Builder(PreferencesStore valueWriter) {
            store = valueWriter;
        }

        public Builder setCacheEnabled(boolean caching) {
            cachingEnabled = caching;
            return this;
        }

        /**
         * Ids accumulate across calls and duplicates collapse in the set, so
         * excludeCachingFor("a", "a", "b") leaves {a, b}.
         */
        public Builder excludeCachingFor(Collection<String> containerIds) {
            excludedContainers.addAll(containerIds);
            return this;
        }

        public Builder excludeCachingFor(String... containerIds) {
            return excludeCachingFor(Arrays.asList(containerIds));
        }

        final SdkConfig build() {
            return new SdkConfig(cachingEnabled, excludedContainers);
        }

        public void apply() {
            SharedPreferences.Editor edit = store.edit();
            store.write(edit, this);
            // commit writes synchronously, so the values are already stored when apply returns.
            edit.commit();
        }
    }
}
