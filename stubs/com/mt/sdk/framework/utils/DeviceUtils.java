/* Stand-in for the maker's framework (outside code): device information. */
package com.mt.sdk.framework.utils;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
