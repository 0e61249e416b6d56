/* Stand-in for the maker's framework (outside code): resource ids looked up by name. */
package com.mt.sdk.framework.common;

import android.content.Context;

/**
 * Each method returns 0 when the app has no resource of that name and type.
 */
public final class ResUtil {
    private ResUtil() {
    }

    public static int getID(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getLayoutID(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getDrawableID(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    public static int getStringID(String name, Context context) {
        return getIdentifier(name, "string", context);
    }

    private static int getIdentifier(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
