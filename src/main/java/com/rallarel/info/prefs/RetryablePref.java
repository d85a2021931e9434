package com.rallarel.info.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A store that re-creates its value when the stored one is judged missing or stale.
 */
public abstract class RetryablePref<T> extends PrefStore<T> {

    public RetryablePref(Context context) {
        super(context);
    }

    /**
     * Checks whether the given param is missing or stale
     *
     * @return true, if the param needs to be updated
     */
    public abstract boolean needsUpdate(T param);

    /**
     * Updates and write the params
     *
     * @return T : instance updated
     */
    T refresh() {
        // The value is written and committed synchronously before it is returned, so a later read
        // in this process sees it.
        SharedPreferences.Editor prefs = super.edit();
        T params = writeValue(prefs);
        prefs.commit();
        return params;
    }

    /**
     * Write the values to {@link SharedPreferences}
     *
     * @param prefs - the {@link SharedPreferences} to write information to
     * @return - params to be written
     */
    public abstract T writeValue(SharedPreferences.Editor prefs);

    /**
     * Load the stored params from {@link SharedPreferences} and returns it,
     * updating them first if they need an update
     *
     * @return T : instance
     */
    @Override
    public T toParams() {
        T params = super.toParams();
        // At most one refresh per call; the refreshed value is returned even if it would still
        // fail needsUpdate.
        return needsUpdate(params) ? refresh() : params;
    }
}
