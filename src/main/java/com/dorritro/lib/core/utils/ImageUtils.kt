package com.dorritro.lib.core.utils

import android.net.Uri
import android.os.Environment
import com.blankj.utilcode.util.Utils
import com.dorritro.lib.core.tools.FileTools
import java.io.File
import java.io.IOException

object ImageUtils {

    /** A Uri the camera or cropper can write to, through the app's FileProvider. */
    fun fileToUri(file: File): Uri = FileTools.getUri(file)

    /** A new empty JPEG file for a camera shot, or null if it cannot be made. */
    fun createImageFile(): File? = try {
        // Falls back to internal storage when external storage is unavailable.
        val dir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: Utils.getApp().filesDir
        dir.mkdirs()
        // createTempFile adds a random part, so two shots in the same millisecond still get
        // distinct files.
        File.createTempFile("IMG_${System.currentTimeMillis()}_", ".jpg", dir)
    } catch (e: IOException) {
        null
    }
}
