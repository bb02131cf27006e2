package com.dorritro.lib.core.config

import android.content.Context
import android.os.Environment
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * Where the app keeps its files: photos and videos in the public DCIM/TC001 folder, the rest in
 * the app's own external files.
 */
object FileConfig {

    /** The gallery: DCIM/TC001. */
    fun getGalleryDir(): String =
        mkdirs(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TC001"))

    /** The gallery's former place inside the app's files, copied across once by GalleryRepository. */
    fun getGallerySourDir(): String = appDir(Utils.getApp(), Environment.DIRECTORY_DCIM)

    /** The .ir data files beside the gallery's photos. */
    fun getIrGalleryDir(): String = appDir(Utils.getApp(), "ir")

    /** Zips of the gallery made for transfer. */
    val transferDir: String
        get() = appDir(Utils.getApp(), "transfer")

    /** The user's head images. */
    fun getHead(context: Context): String = appDir(context, "head")

    fun copySourDir(srcDir: String, dstDir: String): Boolean = FileUtils.copy(srcDir, dstDir)

    /**
     * getExternalFilesDir returns null when external storage is unavailable. The folder then goes
     * under the internal files dir instead.
     */
    private fun appDir(context: Context, name: String): String =
        mkdirs(context.getExternalFilesDir(name) ?: File(context.filesDir, name))

    private fun mkdirs(dir: File): String {
        // The path comes back whether or not mkdirs made the folder. mkdirs also returns false
        // when the folder already exists.
        dir.mkdirs()
        return dir.absolutePath
    }
}
