/* Stand-in for the maker's framework (outside code): runtime permission requests. */
package com.mt.sdk.framework.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mt.sdk.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builder for one permission request. Names may be permission groups (expanded to their
 * permissions) or single permissions; only permissions the app's manifest declares take part.
 * Callbacks run on the caller's thread.
 */
public final class PermissionUtils {
    private static final String GROUP_STORAGE = "android.permission-group.STORAGE";
    private static final String GROUP_PHONE = "android.permission-group.PHONE";
    private static final int REQUEST_CODE = 0x4d54;

    private final List<String> permissions;
    private OnRationaleListener rationaleListener;
    private FullCallback callback;

    private PermissionUtils(List<String> permissions) {
        this.permissions = permissions;
    }

    public static PermissionUtils permission(String... groupsOrPermissions) {
        Set<String> wanted = new LinkedHashSet<>();
        if (groupsOrPermissions != null) {
            for (String name : groupsOrPermissions) {
                wanted.addAll(expand(name));
            }
        }
        Set<String> declared = declaredPermissions();
        List<String> result = new ArrayList<>();
        for (String permission : wanted) {
            if (declared.contains(permission)) {
                result.add(permission);
            }
        }
        return new PermissionUtils(result);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * All granted: onGranted. Otherwise, if a rationale listener is set and the top activity
     * wants a rationale for a missing permission, the listener decides whether to ask the system;
     * else onDenied is reported at once.
     */
    public void request() {
        final List<String> denied = notGranted();
        if (denied.isEmpty()) {
            reportGranted();
            return;
        }
        Activity activity = Utils.getTopActivity();
        if (rationaleListener != null && activity != null && anyRationale(activity, denied)) {
            rationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                private boolean answered;

                @Override
                public void again(boolean again) {
                    if (answered) {
                        return;
                    }
                    answered = true;
                    if (!again) {
                        reportDenied(denied);
                        return;
                    }
                    Activity top = Utils.getTopActivity();
                    if (top != null) {
                        top.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
                    }
                    List<String> stillDenied = notGranted();
                    if (stillDenied.isEmpty()) {
                        reportGranted();
                    } else {
                        reportDenied(stillDenied);
                    }
                }
            });
            return;
        }
        reportDenied(denied);
    }

    private void reportGranted() {
        if (callback != null) {
            callback.onGranted(new ArrayList<>(permissions));
        }
    }

    /**
     * A missing permission counts as denied forever when there is no rationale to show for it.
     */
    private void reportDenied(List<String> denied) {
        if (callback == null) {
            return;
        }
        Activity activity = Utils.getTopActivity();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : denied) {
            if (activity == null || !activity.shouldShowRequestPermissionRationale(permission)) {
                deniedForever.add(permission);
            }
        }
        callback.onDenied(deniedForever, new ArrayList<>(denied));
    }

    private List<String> notGranted() {
        Context context = requireContext();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static boolean anyRationale(Activity activity, List<String> denied) {
        for (String permission : denied) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> expand(String name) {
        if (name == null) {
            return Collections.emptyList();
        }
        switch (name) {
            case GROUP_STORAGE:
                return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            case GROUP_PHONE:
                return Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE);
            default:
                return Collections.singletonList(name);
        }
    }

    private static Set<String> declaredPermissions() {
        Context context = requireContext();
        Set<String> declared = new LinkedHashSet<>();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // No package info: nothing is declared.
        }
        return declared;
    }

    private static Context requireContext() {
        Context context = Utils.getContext();
        if (context == null) {
            throw new IllegalStateException("Utils.init(Application) has not been called");
        }
        return context;
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }
}
