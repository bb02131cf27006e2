/*
 * Runs one runtime-permission request at a time through a shared instance. chekPermissions reports
 * at once when everything is granted. Otherwise it stores the callback and tip and asks only for
 * the missing permissions. The host activity must forward its onRequestPermissionsResult here,
 * which resolves the stored callback once and clears it.
 */
package com.dorritro.lms.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorritro.lms.sdk.weiget.TToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 0x4c4d;
    private static PermissionsUtils mInstance;
    private IPermissionsResult mResult;
    private String mTip;

    public static PermissionsUtils getInstance() {
        if (null == mInstance) {
            mInstance = new PermissionsUtils();
        }
        return mInstance;
    }

    /**
     * 已有全部权限时直接回调passPermissions, 否则申请缺少的权限
     *
     * @param tip 权限被拒绝时的提示
     */
    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult result, String tip) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also lands here and passes at once.
        if (missing.isEmpty()) {
            result.passPermissions();
            return;
        }
        // A second request before the first answer replaces the stored callback and tip.
        mResult = result;
        mTip = tip;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || null == mResult) {
            return;
        }
        IPermissionsResult result = mResult;
        // Clearing before calling back means a repeated delivery with this code is ignored.
        mResult = null;
        // One denial shows the tip and fails the whole request, while an empty grantResults array
        // passes.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                TToast.shortToast(activity, mTip);
                result.forbidPermission();
                return;
            }
        }
        result.passPermissions();
    }

    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermission();
    }
}
