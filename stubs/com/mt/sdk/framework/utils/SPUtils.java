/* Stand-in for the maker's framework (outside code): string SharedPreferences by name. */
package com.mt.sdk.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Looks the preferences file up on every call, so an instance made early (for example in a
 * static initializer) always works on the current Application.
 */
public final class SPUtils {
    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private SharedPreferences prefs() {
        return Utils.requireContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
