/*
 * Small bitmap helpers that clear the xUtils image caches, recycle, scale, and write a bitmap to a
 * file.
 */
package com.dorritro.lms.sdk.utils;

import android.graphics.Bitmap;

import org.xutils.x;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtil {
    /**
     * 清除图片缓存(xUtils的内存和磁盘缓存)
     */
    public static void clearCache() {
        x.image().clearMemCache();
        x.image().clearCacheFiles();
    }

    public static void releaseBitmap(Bitmap bitmap) {
        // A null or already recycled bitmap is skipped, so calling this twice does nothing more.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Quality 90 applies to lossy formats, try-with-resources closes the stream, and any
     * IOException, such as a missing directory, returns false.
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
