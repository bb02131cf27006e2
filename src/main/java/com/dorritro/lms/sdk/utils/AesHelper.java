/*
 * Turns a plain password into the single-line Base64 text of its AES encryption under the fixed
 * shared key.
 */
package com.dorritro.lms.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 发送到服务器的密码: AES/ECB/PKCS5Padding加密后Base64
 */
public class AesHelper {
    //与服务器约定的密钥(16字节)
    public static final String PASS_KEY = "lms-sdk-pass-key";

    public static String encryptPass(String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASS_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // A null password fails here, and like any cipher error it leaves this method as
            // IllegalStateException.
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line with no trailing newline.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
