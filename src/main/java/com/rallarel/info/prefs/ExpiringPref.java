package com.rallarel.info.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A store whose value is replaced once it is older than getTtl() milliseconds, whatever its
 * content.
 */
public abstract class ExpiringPref<T> extends SimplePref<T> {

    public ExpiringPref(Context context) {
        super(context);
    }

    /**
     * Return the time to live in milliseconds value of the param
     *
     * @return long : Time to live of param in milliseconds
     */
    public abstract long getTtl();

    /**
     * Fetch the value to be stored under {@link SharedPreferences}.
     *
     * @param prefs - the {@link SharedPreferences} to write the value to
     * @return T
     */
    public abstract T fetchValue(SharedPreferences.Editor prefs);

    /**
     * Key under which the time of the last update is stored
     *
     * @return String - The key to store the last update time
     */
    private String lastUpdatedKey() {
        // The timestamp key sits in the same file as the value, which is named after the same
        // subclass.
        return getClass().getSimpleName() + "_last_updated";
    }

    /**
     * Writes the value to {@link SharedPreferences}.
     * It will also store the last updated time in milliseconds.
     *
     * @param prefs - the {@link SharedPreferences} to write the value to
     * @return T
     */
    @Override
    public final T writeValue(SharedPreferences.Editor prefs) {
        T value = fetchValue(prefs);

        // Store the current time in milliseconds to {@link SharedPreferences}
        prefs.putLong(lastUpdatedKey(), System.currentTimeMillis());
        // fetchValue's puts and the timestamp are committed together here; refresh() then commits
        // the same editor a second time.
        prefs.commit();
        return value;
    }

    /**
     * Returns the stored value, updating it once it is older than the time to live
     *
     * @return T
     */
    public final T toParams() {
        T result;

        // Calculate how older is this param
        long differenceInTime = System.currentTimeMillis() - prefs().getLong(lastUpdatedKey(), 0L);

        // This replaces the needsUpdate check from RetryablePref, so a stale-content value is
        // refreshed only after the ttl runs out.
        final boolean expired = differenceInTime >= getTtl();
        if (expired) {
            result = refresh();
        } else {
            result = super.toParams();
        }
        return result;
    }
}
