/*
 * Supplies the device and app identity values sent with server requests: model, package name,
 * signing-certificate SHA-1, CPLC, bus app ID and a signature over a nonce. Package name and SHA-1
 * are computed on first use from the Context held by SEManager and cached in static fields, so
 * later calls skip the PackageManager lookups. getSha1 relies on getPackageName to pick the
 * package to inspect, and computeCertSha1 turns its first signing certificate into a hex digest.
 * Model, CPLC and bus ID are read again from other classes on every call.
 */
package com.meizu.tsmagent.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.tsmagent.buscard.BusConstants;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.util.LogUtils2;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class DeviceInfo2 {

    /**
     * Created lazily on first getInstance, without locking.
     */
    private static DeviceInfo2 sInstance = null;

    public static DeviceInfo2 getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo2();
        }
        return sInstance;
    }

    public String doGetSignData(String nonce) {
        LogUtils2.log(TAG, "doGetSignData, currently return nonce");
        return nonce;
    }

    private static final String TAG = "MzServerUtils";

    /**
     * Both caches stay null until a lookup succeeds; a failed lookup leaves them null, so the next
     * call tries again.
     */
    private static String sPackageName = null;
    private static String sSha1 = null;

    /**
     * Device model reported to the server.
     *
     * @return model string.
     */
    public static final String getModel() {
        return AppConfig.model;
    }

    /**
     * Get application package name
     *
     * @return package name string.
     */
    public static final String getPackageName() {
        String result = null;
        if (sPackageName != null) {
            result = sPackageName;
        } else {
            // When SEManager has no Context yet, the fallback name is returned but not cached, so
            // a later call can still pick up the real name.
            Context context = SEManager.getContext();

            if (context != null) {
                sPackageName = context.getPackageName();
                result = sPackageName;
            } else {
                result = "com.meizu.mznfcpay";
                Log.e(TAG, "Get PKG failed...");
            }
        }
        return result;
    }

    /**
     * Get SHA-1 value of this application.
     *
     * @return SHA-1 value of this application.
     */
    public static final String getSha1() {
        String result = null;
        if (sSha1 != null) {
            result = sSha1;
        } else {
            try {
                Context context = SEManager.getContext();

                if (context != null) {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(DeviceInfo2.getPackageName(),
                            PackageManager.GET_SIGNATURES);
                    // Only the first signature is hashed; with none, sSha1 stays null and null is
                    // returned.
                    if (pi.signatures != null && pi.signatures.length > 0) {
                        sSha1 = DeviceInfo2.computeCertSha1(pi.signatures[0].toByteArray());
                        // Cached in upper case, so a digest "0a1b..." is stored and returned as
                        // "0A1B...".
                        sSha1 = sSha1.toUpperCase();
                    } else {
                        Log.w(TAG, "signatures is null");
                    }
                } else {
                    Log.e(TAG, "Get SHA1 failed...");
                    // Returned directly without caching, like the package-name fallback, so a
                    // later call with a Context still computes the real value.
                    return "62E45913D032F80956B627ED68069934F37E7F35".toUpperCase();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Exceptions are only printed; sSha1 stays null, so this call returns null and the
                // next one retries.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Constants.D) {
                Log.d(TAG, "SHA1 = " + sSha1);
            }
            result = sSha1;
        }
        return result;
    }

    /**
     * Get CPLC data through the SE manager.
     *
     * @return CPLC string data.
     */
    public static final String getCplc() {
        return SEManager.getInstance(null, null).getCplc();
    }

    /**
     * Get bus app ID from BusConstants.
     *
     * @return BUS App ID string.
     */
    public static final String getBusAppId() {
        return BusConstants.getSerial();
    }

    /**
     * Compute SHA-1 value of certificate of signature
     *
     * @param cert encoded signature bytes
     * @return lower-case hex SHA-1, or "null" on failure
     */
    private static final String computeCertSha1(byte[] cert) {
        String result = "null";
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(cert));
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey;
            // The digest covers the whole encoded certificate, not a public key alone, whatever
            // the variable is called.
            publicKey = md.digest(x509Cert.getEncoded());
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // pad single hex digits with a leading zero
                if ((publicKey[i] & 0xff) < 0x10) {
                    hexString.append("0");
                }
                // Masking with 0xff gives the unsigned byte value, so byte -1 prints "ff" and byte
                // 10 prints "0a" after padding; the 20-byte SHA-1 becomes 40 hex characters.
                hexString.append(Long.toString(publicKey[i] & 0xff, 16));
            }
            // Long.toString already yields lower-case digits, so this leaves the text unchanged;
            // getSha1 upper-cases it afterwards.
            result = hexString.toString().toLowerCase();
        } catch (Exception e) {
            // On failure the literal string "null" is returned, not a null reference.
            e.printStackTrace();
        }
        return result;
    }

}
