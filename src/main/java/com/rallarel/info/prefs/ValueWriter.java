/*
 * Base for stores that write a value supplied by the caller into a given editor.
 */
package com.rallarel.info.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class ValueWriter<T> extends PrefStore<T> {

    public ValueWriter(Context context) {
        super(context);
    }

    public abstract void write(SharedPreferences.Editor prefs, T value);
}
