/*
 * Stand-in for the native library "session_key" behind cn.garvitix.wanxue.encryption.SessionKey,
 * which is not part of this project. It keeps the contract the app relies on: decrypt(encrypt(s)) == s,
 * and setSig is encrypt, so the replacement server (stubs/server, SessionCipher) reverses a request's
 * sig with the same decrypt. Scheme: each UTF-8 byte is XORed with a repeating key and the position,
 * then written as two lower-case hex digits.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "wanxue-session";

static unsigned char mask(size_t i) {
    return (unsigned char) (KEY[i % (sizeof(KEY) - 1)] ^ (i * 31));
}

static jstring encrypt(JNIEnv *env, jstring data) {
    if (data == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, data, NULL);
    size_t n = strlen(in);
    char *out = malloc(n * 2 + 1);
    static const char HEX[] = "0123456789abcdef";
    for (size_t i = 0; i < n; i++) {
        unsigned char c = (unsigned char) in[i] ^ mask(i);
        out[i * 2] = HEX[c >> 4];
        out[i * 2 + 1] = HEX[c & 15];
    }
    out[n * 2] = 0;
    (*env)->ReleaseStringUTFChars(env, data, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static int hex(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL Java_cn_garvitix_wanxue_encryption_SessionKey_encrypt(JNIEnv *env, jclass cls, jstring data) {
    return encrypt(env, data);
}

JNIEXPORT jstring JNICALL Java_cn_garvitix_wanxue_encryption_SessionKey_setSig(JNIEnv *env, jclass cls, jstring data) {
    return encrypt(env, data);
}

/* Text that is not this cipher's output decrypts to null. */
JNIEXPORT jstring JNICALL Java_cn_garvitix_wanxue_encryption_SessionKey_decrypt(JNIEnv *env, jclass cls, jstring data) {
    if (data == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, data, NULL);
    size_t n = strlen(in) / 2;
    char *out = malloc(n + 1);
    int ok = strlen(in) % 2 == 0;
    for (size_t i = 0; ok && i < n; i++) {
        int hi = hex(in[i * 2]), lo = hex(in[i * 2 + 1]);
        if (hi < 0 || lo < 0) ok = 0;
        else out[i] = (char) (((hi << 4) | lo) ^ mask(i));
    }
    out[n] = 0;
    (*env)->ReleaseStringUTFChars(env, data, in);
    jstring result = ok ? (*env)->NewStringUTF(env, out) : NULL;
    free(out);
    return result;
}
