/*
 * Drives a runtime permission request that may pass through system settings screens, resuming each
 * time the activity returns, and calls HavePermissionListener once every permission is held. The
 * listener and the permission list sit in static fields, so a new call replaces any pending one.
 * The activity has to forward onRequestPermissionsResult, and its activity results through
 * onSettingsBack, for the flow to go on. Each resume re-runs requestPermissionsTurn, which then
 * calls and clears the listener, opens the all-files screen, or asks the system for what is still
 * missing.
 */
package com.sydavex.iaaixzai.nagnpui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;

public class MyPermissionsUtils {

    private static final String MANAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE;
    /**
     * These are the request codes the activity passes back. REQUEST_CODE is for the system dialog,
     * MANAGE_CODE for the all-files screen and SETTINGS_CODE for the app details screen.
     */
    public static final int REQUEST_CODE = 1101, MANAGE_CODE = 1102, SETTINGS_CODE = 1103;

    private static HavePermissionListener sListener;
    private static String[] sPerms;

    public interface HavePermissionListener {
        void havePermission();
    }

    // 所有文件访问权限去系统设置页，其余向系统申请，全部授予后回调
    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... perms) {
        sListener = listener;
        sPerms = perms;
        ArrayList<String> missing = new ArrayList<>();
        for (String p : perms) {
            if (XXPermissions.isGranted(activity, p)) {
                continue;
            }
            // Only all-files access is handled specially. On API 30 and above it can only be
            // granted in settings, so the loop stops there and the flow resumes from
            // onSettingsBack. Below API 30 the storage write permission is requested in its place.
            if (!MANAGE.equals(p)) {
                missing.add(p);
            } else if (Build.VERSION.SDK_INT >= 30) {
                open(activity, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, MANAGE_CODE);
                return;
            } else {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (missing.isEmpty()) {
            // The listener is cleared before it is called, so any later result for these codes
            // does nothing.
            sListener = null;
            listener.havePermission();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] results) {
        if (requestCode != REQUEST_CODE || sListener == null) {
            return;
        }
        // When every permission is granted, the flow re-runs to reach the listener, which also
        // clears it.
        if (XXPermissions.isGranted(activity, sPerms)) {
            requestPermissionsTurn(activity, sListener, sPerms);
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A denied permission with no rationale is one the system will no longer prompt for,
            // so only the settings screen can grant it. The dialog is shown once, for the first
            // such permission. If every denial can still be prompted, nothing happens.
            if (results[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                new QMUIDialog.MessageDialogBuilder(activity)
                        .setTitle("权限提醒")
                        .setMessage("权限已被拒绝，请在设置中开启")
                        .addAction("取消", (dialog, index) -> dialog.dismiss())
                        .addAction("去设置", (dialog, index) -> {
                            dialog.dismiss();
                            open(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, SETTINGS_CODE);
                        })
                        .show();
                return;
            }
        }
    }

    // 是本类打开的设置页返回时为 true；授权已齐则继续
    public static boolean onSettingsBack(Activity activity, int requestCode) {
        if (requestCode != MANAGE_CODE && requestCode != SETTINGS_CODE) {
            return false;
        }
        // After the all-files screen only that permission is checked, so the flow moves on to the
        // rest; after the details screen all of sPerms must be held. The method returns true even
        // when nothing resumes.
        if (sListener != null && XXPermissions.isGranted(activity, requestCode == MANAGE_CODE ? new String[]{MANAGE} : sPerms)) {
            requestPermissionsTurn(activity, sListener, sPerms);
        }
        return true;
    }

    private static void open(Activity activity, String action, int requestCode) {
        // The package: URI makes both settings actions open this app's own page.
        activity.startActivityForResult(new Intent(action, Uri.parse("package:" + activity.getPackageName())), requestCode);
    }
}
