/*
 * Gathers device and app details and tracks the current activity. A static initializer, run once
 * when the class is first used, hooks the application's activity lifecycle. The weak reference
 * then follows the latest created or resumed activity and drops it when that activity is
 * destroyed. The other methods read package info, memory, storage and display metrics, and addRule
 * edits a view's RelativeLayout rules.
 */
package com.dorritro.lms.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorritro.lms.sdk.LMS;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 系统信息工具
 */
public class SystemUtil {
    /**
     * Starts empty, so getCurrentActivity returns null before any lifecycle event, and the weak
     * reference lets a finished activity be collected.
     */
    private static WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    //从首次使用起(LMS.init之后)跟踪当前显示的Activity
    static {
        // LMS.mContext is read only once here, and if it is not yet an Application, nothing is
        // registered and tracking never starts.
        if (LMS.mContext instanceof Application) {
            ((Application) LMS.mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    mCurrentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Resume also sets it, so coming back to an earlier activity makes it current
                    // again.
                    mCurrentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Only the current activity clears the reference, so destroying one in the
                    // background leaves it unchanged.
                    if (mCurrentActivity.get() == activity) {
                        mCurrentActivity.clear();
                    }
                }
            });
        }
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so the checked exception is rethrown
            // unchecked instead of being handled.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static long getAppVersionCode(Context context) {
        return getPackageInfo(context).getLongVersionCode();
    }

    public static String getAvailMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // formatFileSize gives a human-readable size, such as megabytes or gigabytes, for the
        // context's locale.
        return Formatter.formatFileSize(context, info.availMem);
    }

    public static String getAvailableExternalStorage(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getAvailableBytes());
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * @return 屏幕对角线英寸数, activity为空时为""
     */
    public static String getScreenInch(Activity activity) {
        if (activity == null) {
            return "";
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, 1080 px / 400 dpi = 2.7 in and 1920 px / 400 dpi = 4.8 in give sqrt(7.29 +
        // 23.04) ≈ 5.51, shown as "5.5".
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return String.format(Locale.ENGLISH, "%.1f", Math.sqrt(width * width + height * height));
    }

    public static void addRule(View view, int verb, int anchorId) {
        // The view must already sit in a RelativeLayout, otherwise this cast throws, and
        // setLayoutParams re-applies the params so the rule takes effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(verb, anchorId);
        view.setLayoutParams(params);
    }
}
