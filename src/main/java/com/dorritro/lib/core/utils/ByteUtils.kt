package com.dorritro.lib.core.utils

/**
 * Byte helpers for the .ir file header: numbers are little-endian, strings are zero-padded.
 */
object ByteUtils {

    /** value as len bytes, lowest byte first. */
    fun toBytes(value: Int, len: Int): ByteArray = ByteArray(len) { i -> if (i < 4) (value shr (8 * i)).toByte() else 0 }

    /** text's bytes in a fixed-size field, cut or zero-padded to len. */
    fun toBytes(text: String, len: Int): ByteArray = text.toByteArray().copyOf(len)

    /** Up to four little-endian bytes as an unsigned number. */
    fun bytesToInt(bytes: ByteArray): Int {
        var value = 0
        for (i in 0 until minOf(bytes.size, 4)) {
            // Masking with 0xFF stops sign extension, so byte 0x80 adds 128. Bytes past the fourth
            // are ignored, and four bytes FF FF FF FF give -1.
            value = value or ((bytes[i].toInt() and 0xFF) shl (8 * i))
        }
        return value
    }

    /** bytes as hex, each two digits, joined by sep: "0A:FF". */
    fun toHexString(bytes: ByteArray?, sep: String = ""): String =
        bytes?.joinToString(sep) { String.format("%02X", it.toInt() and 0xFF) } ?: ""
}
