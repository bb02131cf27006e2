/*
 * Stand-in for the phone's media reader (MediaMetadataRetriever), which answers nothing under Robolectric: a
 * Robolectric shadow (Config(shadows = [PhoneMediaRetriever::class]) of the phone runner) that tells a video's length
 * from the movie header (mvhd: time scale and duration) of the MP4 file the app's VideoRecorder wrote.
 */
package phone

import android.media.MediaMetadataRetriever
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.nio.ByteBuffer

@Implements(MediaMetadataRetriever::class)
class PhoneMediaRetriever : ShadowMediaMetadataRetriever() {
    private var path: String? = null

    @Implementation
    override fun setDataSource(path: String) {
        this.path = path
        super.setDataSource(path)
    }

    @Implementation
    override fun extractMetadata(keyCode: Int): String? {
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) return super.extractMetadata(keyCode)
        val bytes = path?.let { File(it) }?.takeIf { it.isFile }?.readBytes() ?: return null
        val at = String(bytes, Charsets.ISO_8859_1).lastIndexOf("mvhd").takeIf { it >= 0 } ?: return null
        // Version 0 header only; the platform reader also reads version 1, with 64-bit times.
        val header = ByteBuffer.wrap(bytes, at + 16, 8) // after version/flags and the two times (version 0)
        val scale = header.int
        return (header.int.toLong() * 1000 / scale.coerceAtLeast(1)).toString()
    }
}
