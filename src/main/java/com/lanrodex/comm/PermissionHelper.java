/*
 * Keeps asking for the phone-state and external-storage permissions until both are granted. The
 * activity must forward its onRequestPermissionsResult and onActivityResult calls here. A refusal
 * opens the app's system settings page, and coming back from there either reports success or asks
 * again. Grant state is never cached: each check queries the system afresh. The listener is called
 * without a null check, so it must be set before any result arrives.
 */
package com.lanrodex.comm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请运行时权限，全部授予后回调onAfterApplyAllPermission，被拒绝时打开应用的系统设置页。
 */
public class PermissionHelper {

    /**
     * getDeniedPermissions checks these in this order, so the request lists the denied ones in the
     * same order.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The two codes differ so that each callback can ignore results meant for the other request
     * and for any other request the activity makes.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    private static final int REQUEST_SETTINGS_CODE = 101;
    private Activity mActivity;
    private OnApplyPermissionListener mOnApplyPermissionListener;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mOnApplyPermissionListener = listener;
    }

    public boolean isAllRequestedPermissionGranted() {
        return getDeniedPermissions().isEmpty();
    }

    public void applyPermissions() {
        List<String> denied = getDeniedPermissions();
        // Asks only for the permissions still denied at this moment.
        ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS_CODE) {
            return;
        }
        // The grant results passed in are not read; the system is asked directly, so both
        // permissions must be held, not only the ones in this reply.
        if (isAllRequestedPermissionGranted()) {
            mOnApplyPermissionListener.onAfterApplyAllPermission();
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + mActivity.getPackageName()));
            mActivity.startActivityForResult(intent, REQUEST_SETTINGS_CODE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS_CODE) {
            return;
        }
        // resultCode and data are ignored; whether the user granted anything in the settings page
        // is read again from the system.
        if (isAllRequestedPermissionGranted()) {
            mOnApplyPermissionListener.onAfterApplyAllPermission();
        } else {
            // Still refused: this request again leads to the settings page if it is refused, so
            // the loop ends only when both permissions are granted.
            applyPermissions();
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission();
    }
}
