/*
 * Stand-in for the account SDK's native library (Config.NAME_ENCRYPT_LIBRARY, loaded by LMS), which
 * this machine cannot have. It implements what the Java callers of
 * com.dorritro.lms.sdk.encryption.Encryption need: encodeKey turns the password stored in the
 * AccountManager into a deterministic, reversible string (equal passwords give equal codes, as
 * LmsModifyPassActivity compares them) and decodeKey gives the password back.
 * Scheme: each UTF-8 byte XORed with a position-dependent mask, written as two lowercase hex digits.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static unsigned char mask(size_t i) { return (unsigned char) (0x5a + 7 * i); }

JNIEXPORT jstring JNICALL
Java_com_dorritro_lms_sdk_encryption_Encryption_encodeKey(JNIEnv *env, jclass cls, jstring key) {
    if (key == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, key, NULL);
    size_t n = strlen(in);
    char *out = malloc(2 * n + 1);
    static const char hex[] = "0123456789abcdef";
    for (size_t i = 0; i < n; i++) {
        unsigned char b = (unsigned char) in[i] ^ mask(i);
        out[2 * i] = hex[b >> 4];
        out[2 * i + 1] = hex[b & 15];
    }
    out[2 * n] = 0;
    (*env)->ReleaseStringUTFChars(env, key, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static int nibble(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

/* Gives "" for a string that encodeKey did not make. */
JNIEXPORT jstring JNICALL
Java_com_dorritro_lms_sdk_encryption_Encryption_decodeKey(JNIEnv *env, jclass cls, jstring key) {
    if (key == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, key, NULL);
    size_t n = strlen(in) / 2;
    char *out = malloc(n + 1);
    size_t len = 0;
    if (strlen(in) % 2 == 0) {
        for (; len < n; len++) {
            int hi = nibble(in[2 * len]), lo = nibble(in[2 * len + 1]);
            if (hi < 0 || lo < 0) break;
            out[len] = (char) (((hi << 4) | lo) ^ mask(len));
        }
    }
    out[len == n ? n : 0] = 0;
    (*env)->ReleaseStringUTFChars(env, key, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
