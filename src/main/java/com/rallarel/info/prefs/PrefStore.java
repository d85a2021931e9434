package com.rallarel.info.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;

/**
 * Base for a store that maps one object type to its own SharedPreferences file; subclasses supply
 * read() and, further down the hierarchy, the write side.
 */
public abstract class PrefStore<T> {
    protected Context context;

    PrefStore(Context context) {
        this.context = context;
    }

    /**
     * Gets the associated {@link SharedPreferences}
     */
    final SharedPreferences prefs() {
        // The file name is the runtime subclass's simple name, so each concrete store gets a
        // separate file and renaming a subclass orphans its stored data.
        String fileName = getClass().getSimpleName();
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Edit the associated {@link SharedPreferences}
     */
    public final SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    /**
     * Get string key value from string resources
     *
     * @param keyStringId - Resource Id for key string value which {@link String} value to be obtained
     */
    private String getKey(@StringRes int keyStringId) {
        return context.getString(keyStringId);
    }

    /**
     * Reads a double stored as raw long bits
     *
     * @return the stored double, or {@link Double#NaN} if nothing is stored
     */
    protected final double getDouble(@StringRes int key, SharedPreferences prefs) {
        // Long.MIN_VALUE is the "absent" marker, so a double whose raw bits equal it is also read
        // back as NaN.
        long doubleBits = prefs.getLong(context.getString(key), Long.MIN_VALUE);
        return ((doubleBits == Long.MIN_VALUE) ? Double.NaN : Double.longBitsToDouble(doubleBits));
    }

    /**
     * Reads a stored string
     *
     * @return the stored string, or an empty string if nothing is stored
     */
    protected final String getString(@StringRes int key, SharedPreferences prefs) {
        // Absent keys read as an empty string, which the needsUpdate checks treat as missing.
        return prefs.getString(context.getString(key), "");
    }

    /**
     * Reads a stored int
     *
     * @return the stored int, or {@link Integer#MIN_VALUE} if nothing is stored
     */
    protected final int getInt(@StringRes int key, SharedPreferences prefs) {
        // Integer.MIN_VALUE marks an absent key; no fromCode lookup matches it, so it maps to
        // UNKNOWN.
        return prefs.getInt(context.getString(key), Integer.MIN_VALUE);
    }

    /**
     * Updates the param value associated to the given key with a new value
     *
     * @param keyStringId - Resource Id for key string value which {@link String} value to be obtained
     * @param value       - new value for double
     */
    protected final SharedPreferences.Editor putDouble(SharedPreferences.Editor editor, @StringRes int keyStringId, double value) {
        // Raw bits keep NaN payloads intact, so the value round-trips exactly through getDouble.
        long valueLong = Double.doubleToRawLongBits(value);
        return editor.putLong(getKey(keyStringId), valueLong);
    }

    /**
     * Updates the param value associated to the given key with a new value
     *
     * @param keyStringId - Resource Id for key string value which {@link String} value to be obtained
     * @param value       - new value for String
     */
    protected final SharedPreferences.Editor putString(SharedPreferences.Editor editor, @StringRes int keyStringId, String value) {
        // An empty string is never written, so an older stored value stays in place and a later
        // read still returns it. A null value throws here.
        if (!value.equals("")) {
            editor.putString(getKey(keyStringId), value);
        }
        return editor;
    }

    /**
     * Updates the param value associated to the given key with a new value
     *
     * @param keyStringId - Resource Id for key string value which {@link String} value to be obtained
     * @param value       - new value for int
     */
    protected final SharedPreferences.Editor putInt(SharedPreferences.Editor editor, @StringRes int keyStringId, int value) {
        editor.putInt(getKey(keyStringId), value);
        return editor;
    }

    /**
     * Load the stored params from {@link SharedPreferences} and returns it
     *
     * @return T : instance
     */
    public T toParams() {
        return read(prefs());
    }

    /**
     * Parse the stored prefs and return it as an object
     *
     * @param prefs - the {@link SharedPreferences} to read from
     * @return T : instance
     */
    public abstract T read(SharedPreferences prefs);
}
