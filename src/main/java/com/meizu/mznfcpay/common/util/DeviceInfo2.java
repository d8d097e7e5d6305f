/*
 * Reads two identifiers: the SIM subscriber ID through TelephonyManager, and an uppercase hex
 * SHA-1 of the app's first signing certificate. For common failures both return a value instead of
 * throwing: the subscriber ID falls back to an empty string, and the signature method returns null
 * or a fixed string. Once a digest has been computed it is kept in a static cache, so later calls
 * skip the package lookup. The private helper does the certificate parsing and the hex encoding
 * for the signature method.
 */
package com.meizu.mznfcpay.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.meizu.mznfcpay.common.log.Logger;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class DeviceInfo2
{
    private static String subscriberIdCache = "";

    private static String cachedSha1Signature = null;

    /**
     * 获取SIM卡的subscriber ID
     *
     * @param context
     *            环境上下文
     * @return 获取不到时返回""
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId ( Context context )
    {
        if ( context == null ) return "";

        String iccid = null;
        try
        {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService ( Context.TELEPHONY_SERVICE );

            // Only read the subscriber ID when the SIM is ready
            if ( tm.getSimState () == TelephonyManager.SIM_STATE_READY )
            {
                iccid = tm.getSubscriberId ();
            }
        }
        catch ( Exception e )
        {
            // Any failure here, such as a missing permission or a null service, is swallowed, and
            // the method returns "".
            e.printStackTrace ();
        }

        return (iccid == null) ? "" : iccid;
    }


    /**
     * 取SHA1摘要信息
     *
     * @param context
     * @return 签名的SHA1（大写），失败时可能为null
     */
    public static final String getAppSignatureSha1 ( Context context )
    {
        // Only a successful digest is cached. After a failed lookup the field stays null, so the
        // next call tries again.
        if ( cachedSha1Signature != null ) return cachedSha1Signature;
        try
        {
            if (context == null) {
                Logger.get("PhoneUtilsExt").error("Get SHA1 failed...");
                // The fixed string returned for a null context is not stored in the cache.
                return "62E45913D032F80956B627ED68069934F37E7F35".toUpperCase();
            }

            PackageInfo pkgInfo = context.getApplicationContext ()
                    .getPackageManager ()
                    .getPackageInfo ( context.getApplicationContext ()
                            .getPackageName (), PackageManager.GET_SIGNATURES );

            // With no signatures the cache stays null, and the method returns null.
            if ( pkgInfo.signatures == null || pkgInfo.signatures.length <= 0 )
            {
                Log.w ( "PhoneUtilsExt", "signatures is null" );
            }
            else
            {
                // Only the first signature is hashed. The helper returns lowercase hex, and this
                // line uppercases it before caching.
                cachedSha1Signature = certificateSha1Hex ( pkgInfo.signatures[ 0 ]
                        .toByteArray () ).toUpperCase();
            }
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // Only NameNotFoundException is caught; other runtime exceptions from the lookup reach
            // the caller.
            e.printStackTrace ();
        }
        return cachedSha1Signature;
    }

    private static final String certificateSha1Hex ( byte[] certArray )
    {
        try
        {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance ( "X.509" );
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate ( new ByteArrayInputStream ( certArray ) );
            MessageDigest md = MessageDigest.getInstance ( "SHA1" );
            // getEncoded returns the DER bytes of the whole certificate, so the digest covers the
            // full certificate and not only its key.
            byte[] publicKey = cert.getEncoded ();
            if ( publicKey != null )
            {
                md.update ( publicKey );
                byte[] digest = md.digest ();
                StringBuilder ret = new StringBuilder ();

                /* Translate each byte into two hexadecimal digits. */
                for ( int i = 0; i < digest.length; i++ )
                {
                    // Pads values below 16 so that each byte gives exactly two characters. 0x0A
                    // becomes "0a", and -1 masks to 255 and gives "ff", so a 20-byte SHA-1 digest
                    // yields 40 characters.
                    if ( (digest[ i ] & 0xff) < 16 )
                    {
                        ret.append ( "0" );
                    }
                    ret.append ( Long.toString ( digest[ i ] & 0xff, 16 ) );
                }

                return ret.toString ().toLowerCase ();
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace ();
        }
        return "null";
    }
}
