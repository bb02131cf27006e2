/*
 * Checks whether a path exists and resolves the app's cache directory as an absolute path string.
 */
package com.dorritro.lms.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {
    public static boolean fileIsExists(String path) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * @return 外部缓存目录, 不可用时为内部缓存目录
     */
    public static String getExternalCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
