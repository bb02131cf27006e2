/*
 * Declares two native string transforms. Calling either one before the native library is loaded
 * throws UnsatisfiedLinkError.
 */
package com.dorritro.lms.sdk.encryption;

/**
 * 本地保存密码的加解密, 由native库(Config.NAME_ENCRYPT_LIBRARY, LMS加载)实现
 */
public class Encryption {
    public static native String encodeKey(String key);

    public static native String decodeKey(String key);
}
