package com.dorritro.lib.core.tools

import android.media.MediaMetadataRetriever

object VideoTools {

    /** A video's length in whole seconds; 0 for anything that is not an MP4 video. */
    fun getLocalVideoDuration(path: String): Int {
        // Only the extension is checked, with case ignored. Other files never reach the retriever.
        if (!path.endsWith(".mp4", true)) return 0
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L).div(1000).toInt()
        } catch (e: Exception) {
            0
        } finally {
            // The retriever is released on every path, failure included.
            retriever.release()
        }
    }
}
