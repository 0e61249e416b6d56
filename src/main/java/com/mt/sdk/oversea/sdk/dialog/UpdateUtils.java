/*
 * Helpers for an app update: they show UpdateDialog with the shared animation chain, derive a
 * download file name from a URL, open the system package installer for a downloaded file, and
 * format a byte count for display. Errors while naming and installing are printed and swallowed.
 * Callers therefore get a null name, or no installer screen, rather than an exception. Apart from
 * showUpdateDialog, the helpers are visible only within this package.
 */
package com.mt.sdk.oversea.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mt.sdk.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.mt.sdk.framework.view.dialog.ZoomExit.ZoomOutExit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateUtils {

    // ----------------- 展示更新dialog -----------------
    public static void showUpdateDialog(Context context, boolean forcibly, String current, String target, UpdateDialog.UpdateListener listener) {
        // The forced flag and the current and target version strings go to UpdateDialog unchanged.
        new UpdateDialog(context, forcibly, current, target, listener).showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    // ----------------- 获取文件名 -----------------
    static String getFileName(String url) {
        String fileName = null;
        // Looks at the text after the last slash. If the URL ends in a slash, it falls back to a
        // timestamped name such as the current time followed by _tn_update.apk. If there is no
        // slash, lastIndexOf gives -1, so the whole string is checked and goes to guessFileName. A
        // null url throws here, not in the try below.
        if (TextUtils.isEmpty(url.substring(url.lastIndexOf("/") + 1))) {
            // Formats using the device's default locale and time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            fileName = df.format(new Date()) + "_tn_update.apk";
        } else {
            // If guessFileName throws, fileName stays null and the method returns null.
            try {
                fileName = URLUtil.guessFileName(url, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    // ----------------- 安装新包 -----------------
    static void installApk(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start even when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N on, file URIs may not be handed to another app. The code therefore
            // builds a content URI from a FileProvider whose authority is the package name plus
            // .fileProvider, and grants the installer read access. If no provider is declared with
            // that authority, getUriForFile throws and the catch below swallows it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----------------- 获取文件大小 -----------------
    static String formatSize(long length) {
        // Uses 1024-based thresholds and truncates to whole units. Gigabytes are divided before
        // the cast, as their length can exceed an int. For example, 1536 gives "1KB", 1572864
        // gives "1MB", and 1023 gives "1023B".
        if (length >= 1024 * 1024 * 1024) { // gb
            return (int) (length / (1024 * 1024 * 1024)) + "GB";
        } else if (length >= 1024 * 1024) { // mb
            // Here the cast applies to length before the division; this branch only sees values
            // below 2^30, which fit in an int.
            return (int) length / (1024 * 1024) + "MB";
        } else if (length >= 1024) { // k
            return (int) length / 1024 + "KB";
        } else {
            return (int) length + "B";
        }
    }

}
