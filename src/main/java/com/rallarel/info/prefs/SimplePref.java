package com.rallarel.info.prefs;

import android.content.Context;

/**
 * Makes refresh() public and final, so other packages can force a rewrite.
 */
public abstract class SimplePref<T> extends RetryablePref<T> {

    public SimplePref(Context context) {
        super(context);
    }

    /**
     * Updates and write the params
     *
     * @return T : instance updated
     */
    @Override
    public final T refresh() {
        return super.refresh();
    }
}
