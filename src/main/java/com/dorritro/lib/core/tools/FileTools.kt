package com.dorritro.lib.core.tools

import android.net.Uri
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * The authority must equal the manifest's FileProvider authority, or getUriForFile throws.
 */
object FileTools {

    /** A content Uri other apps can read, through the app's FileProvider. */
    fun getUri(file: File): Uri =
        FileProvider.getUriForFile(Utils.getApp(), "${Utils.getApp().packageName}.fileprovider", file)
}
