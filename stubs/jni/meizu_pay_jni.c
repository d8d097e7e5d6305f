/*
 * Stand-in for the maker's device-bound native library "meizu_pay_jni" (libmeizu_pay_jni.so),
 * which cannot be had. It implements the JNI functions the app calls:
 *   com.meizu.mznfcpay.jni.NativeService: nativeEncrypt, nativeDecrypt, nativeGetSignData;
 *   com.meizu.cardwallet.mzserver.NativeMzServerUtils: initializeNativeStructure, doGetSignData;
 *   com.meizu.cardwallet.dk.NativeCertList: doGetCert (the digital key certificate list that the
 *   library holds: here the UTF-8 bytes of the signature of caller + para).
 * Signing is the lowercase hex SHA-256 digest of the input (java.security.MessageDigest).
 * Encryption is AES/CBC/PKCS5Padding (javax.crypto) with a fresh random IV put before the
 * ciphertext; the key is the first 16 bytes of SHA-256 of the context's package name, so
 * decrypt(encrypt(x)) == x for the same app. Built by build/prepare.py into <buildDir>/native.
 */
#include <jni.h>
#include <stddef.h>

static jbyteArray sha256(JNIEnv *env, jbyteArray input) {
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    if (mdClass == NULL) return NULL;
    jmethodID getInstance = (*env)->GetStaticMethodID(env, mdClass, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, mdClass, "digest", "([B)[B");
    if (getInstance == NULL || digest == NULL) return NULL;
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass, getInstance,
            (*env)->NewStringUTF(env, "SHA-256"));
    if (md == NULL || (*env)->ExceptionCheck(env)) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, md, digest, input);
}

static jbyteArray utf8Bytes(JNIEnv *env, jstring text) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    if (getBytes == NULL) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, text, getBytes,
            (*env)->NewStringUTF(env, "UTF-8"));
}

/* Lowercase hex SHA-256 of the UTF-8 bytes of text. */
static jstring signHex(JNIEnv *env, jstring text) {
    static const char digits[] = "0123456789abcdef";
    if (text == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "sign input");
        return NULL;
    }
    jbyteArray bytes = utf8Bytes(env, text);
    if (bytes == NULL) return NULL;
    jbyteArray hash = sha256(env, bytes);
    if (hash == NULL) return NULL;
    jbyte h[32];
    char out[65];
    (*env)->GetByteArrayRegion(env, hash, 0, 32, h);
    for (int i = 0; i < 32; i++) {
        out[2 * i] = digits[(h[i] >> 4) & 0x0f];
        out[2 * i + 1] = digits[h[i] & 0x0f];
    }
    out[64] = '\0';
    return (*env)->NewStringUTF(env, out);
}

/* AES key spec from the first 16 bytes of SHA-256 of context.getPackageName(). */
static jobject keyFor(JNIEnv *env, jobject context) {
    if (context == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "context");
        return NULL;
    }
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName",
            "()Ljava/lang/String;");
    if (getPackageName == NULL) return NULL;
    jstring pkg = (jstring) (*env)->CallObjectMethod(env, context, getPackageName);
    if (pkg == NULL || (*env)->ExceptionCheck(env)) return NULL;
    jbyteArray pkgBytes = utf8Bytes(env, pkg);
    if (pkgBytes == NULL) return NULL;
    jbyteArray hash = sha256(env, pkgBytes);
    if (hash == NULL) return NULL;
    jclass specClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (specClass == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, specClass, "<init>", "([BIILjava/lang/String;)V");
    if (init == NULL) return NULL;
    return (*env)->NewObject(env, specClass, init, hash, 0, 16, (*env)->NewStringUTF(env, "AES"));
}

static jobject newCipher(JNIEnv *env, jclass *cipherClass) {
    *cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    if (*cipherClass == NULL) return NULL;
    jmethodID getInstance = (*env)->GetStaticMethodID(env, *cipherClass, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    if (getInstance == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, *cipherClass, getInstance,
            (*env)->NewStringUTF(env, "AES/CBC/PKCS5Padding"));
}

/* IV (16 bytes) followed by the ciphertext. */
JNIEXPORT jbyteArray JNICALL
Java_com_meizu_mznfcpay_jni_NativeService_nativeEncrypt(JNIEnv *env, jclass clazz,
        jobject context, jbyteArray data) {
    jobject key = keyFor(env, context);
    if (key == NULL) return NULL;
    jclass cipherClass;
    jobject cipher = newCipher(env, &cipherClass);
    if (cipher == NULL || (*env)->ExceptionCheck(env)) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V");
    jmethodID getIV = (*env)->GetMethodID(env, cipherClass, "getIV", "()[B");
    jmethodID doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B");
    if (init == NULL || getIV == NULL || doFinal == NULL) return NULL;
    (*env)->CallVoidMethod(env, cipher, init, 1 /* Cipher.ENCRYPT_MODE */, key);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray iv = (jbyteArray) (*env)->CallObjectMethod(env, cipher, getIV);
    jbyteArray body = (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, data);
    if (iv == NULL || body == NULL || (*env)->ExceptionCheck(env)) return NULL;
    jsize ivLen = (*env)->GetArrayLength(env, iv);
    jsize bodyLen = (*env)->GetArrayLength(env, body);
    jbyteArray out = (*env)->NewByteArray(env, ivLen + bodyLen);
    if (out == NULL) return NULL;
    jbyte *ivBytes = (*env)->GetByteArrayElements(env, iv, NULL);
    jbyte *bodyBytes = (*env)->GetByteArrayElements(env, body, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, ivLen, ivBytes);
    (*env)->SetByteArrayRegion(env, out, ivLen, bodyLen, bodyBytes);
    (*env)->ReleaseByteArrayElements(env, iv, ivBytes, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, body, bodyBytes, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_meizu_mznfcpay_jni_NativeService_nativeDecrypt(JNIEnv *env, jclass clazz,
        jobject context, jbyteArray data) {
    if (data == NULL || (*env)->GetArrayLength(env, data) < 32) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                "ciphertext too short");
        return NULL;
    }
    jobject key = keyFor(env, context);
    if (key == NULL) return NULL;
    jclass cipherClass;
    jobject cipher = newCipher(env, &cipherClass);
    if (cipher == NULL || (*env)->ExceptionCheck(env)) return NULL;
    jclass ivClass = (*env)->FindClass(env, "javax/crypto/spec/IvParameterSpec");
    if (ivClass == NULL) return NULL;
    jmethodID ivInit = (*env)->GetMethodID(env, ivClass, "<init>", "([BII)V");
    jmethodID init = (*env)->GetMethodID(env, cipherClass, "init",
            "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V");
    jmethodID doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([BII)[B");
    if (ivInit == NULL || init == NULL || doFinal == NULL) return NULL;
    jobject iv = (*env)->NewObject(env, ivClass, ivInit, data, 0, 16);
    if (iv == NULL) return NULL;
    (*env)->CallVoidMethod(env, cipher, init, 2 /* Cipher.DECRYPT_MODE */, key, iv);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, data, 16,
            (*env)->GetArrayLength(env, data) - 16);
}

JNIEXPORT jstring JNICALL
Java_com_meizu_mznfcpay_jni_NativeService_nativeGetSignData(JNIEnv *env, jclass clazz,
        jobject context, jstring cplc) {
    return signHex(env, cplc);
}

/* The stand-in keeps no native state: signing needs none. */
JNIEXPORT void JNICALL
Java_com_meizu_cardwallet_mzserver_NativeMzServerUtils_initializeNativeStructure(JNIEnv *env,
        jclass clazz, jobject context) {
}

JNIEXPORT jstring JNICALL
Java_com_meizu_cardwallet_mzserver_NativeMzServerUtils_doGetSignData(JNIEnv *env, jclass clazz,
        jstring sn) {
    return signHex(env, sn);
}

JNIEXPORT jbyteArray JNICALL
Java_com_meizu_cardwallet_dk_NativeCertList_doGetCert(JNIEnv *env, jclass clazz,
        jstring caller, jstring para) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, stringClass, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    if (caller == NULL || para == NULL || concat == NULL) return NULL;
    jstring joined = (jstring) (*env)->CallObjectMethod(env, caller, concat, para);
    jstring sign = signHex(env, joined);
    return sign == NULL ? NULL : utf8Bytes(env, sign);
}
