/* Stand-in for the maker's framework (outside code): package information. */
package com.mt.sdk.framework.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The versionName of the installed package, or "" when unknown.
     */
    public static String getAppVersionName(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return "";
        }
        try {
            PackageInfo info = Utils.requireContext().getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
