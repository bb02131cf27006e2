package com.dorritro.lib.core.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Passwords are sent to the app API AES-encrypted (AES/ECB/PKCS5Padding, 128-bit key), Base64.
 */
object AESUtils {

    private const val KEY = "tc001-pass-key16"

    fun encryptPass(pass: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The key string's UTF-8 bytes are the raw key, so it must stay exactly 16 bytes for
        // AES-128.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
        // NO_WRAP keeps the Base64 on one line, without line breaks.
        return Base64.encodeToString(cipher.doFinal(pass.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
