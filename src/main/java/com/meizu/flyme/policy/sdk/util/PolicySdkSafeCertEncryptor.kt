/*
 * Reads one X.509 certificate from a stream and returns its version and hex serial number, paired
 * with an RSA/ECB/PKCS1Padding cipher initialised to encrypt with the certificate's public key.
 * The stream is not closed here, so the caller keeps ownership of it.
 */
package com.meizu.flyme.policy.sdk.util

import java.io.InputStream
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

object PolicySdkSafeCertEncryptor {
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class,
        NoSuchPaddingException::class
    )
    fun encryptorByPublicKey(fis: InputStream): Pair<Pair<Int, String>, Cipher> {
        val cer = CertificateFactory.getInstance("X.509").generateCertificate(fis) as X509Certificate
        val version = cer.version
        // Bytes come from the two's-complement form, so serial 255 yields 00FF, including a
        // leading sign byte.
        val serialNumber = cer.serialNumber.toByteArray().joinToString(separator = "") { "%02X".format(it) }

        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, cer.publicKey)
        return (Pair((version to serialNumber), cipher))
    }
}
