/*
 * Persists SdkConfig.Builder values in SharedPreferences. write builds the config and stores its
 * caching flag and exclusion set, and read rebuilds a Builder from them, defaulting to caching on
 * and no exclusions.
 */
package com.rallarel.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallarel.info.prefs.ValueWriter;

import java.util.HashSet;
import java.util.Set;

final class PreferencesStore extends ValueWriter<SdkConfig.Builder> {
    PreferencesStore(Context context) {
        super(context);
    }

    @Override
    public final void write(SharedPreferences.Editor editor, SdkConfig.Builder value) {
        SdkConfig config = value.build();
        editor.putBoolean("caching_enabled", config.isCachingEnabled());
        Set<String> excluded = config.getExcluded();
        // An empty set is written too, so applying a config without exclusions clears them.
        editor.putStringSet("excluded_containers", excluded);
    }

    @Override
    public final SdkConfig.Builder read(SharedPreferences preferences) {
        // Stored ids are added into the Builder's own HashSet, so the set returned by
        // SharedPreferences is not kept.
        return new SdkConfig.Builder(this).excludeCachingFor(preferences.getStringSet("excluded_containers", new HashSet<String>())).setCacheEnabled(preferences.getBoolean("caching_enabled", true));
    }
}
