/*
 * Loads a native library when the class is first used and supplies device and app identity values:
 * package name, signing certificate SHA-1, model, CPLC, IMEI, serial and version info, along with
 * native sign, encrypt and decrypt entry points. The static initializer runs native initialization
 * with the held Context before any other static method of the class can execute, then clears the
 * PKG and SHA1 caches. getPkg and getSHA1 fill those caches lazily from the Context; getSHA1 calls
 * getPkg and hashes the first signing certificate through parseSignToSHA1.
 */
package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ContextHolder;
import com.meizu.cardwallet.IServiceConnCallback;
import com.meizu.cardwallet.SnowballManager;
import com.meizu.cardwallet.utils.AppConfig;
import com.meizu.cardwallet.utils.HashUtils;
import com.meizu.tsmagent.se.SEManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class NativeMzServerUtils {
    private static final String TAG = "MzServerUtils";
    /**
     * Cache for getPkg; it is null until a lookup with a Context succeeds, and the static block
     * sets it back to null.
     */
    private static String PKG;
    /**
     * Cache for getSHA1, holding uppercase hex; it stays null when no signature could be read, so
     * the next call tries again.
     */
    private static String SHA1;

    static {
        // If this load throws, class initialisation fails and every later use of this class fails
        // as well.
        System.loadLibrary("meizu_pay_jni");
        initializeNativeStructure(ContextHolder.getContext());
        Log.i(TAG, "loadLibrary and initialize completed");
        // cached values are reset after native initialization
        PKG = null;
        SHA1 = null;
    }

    public static native void initializeNativeStructure(Context context);

    public static final String getModel() {
        return AppConfig.getConfigValue();
    }

    public static final String getPkg() {
        if (PKG != null) {
            return PKG;
        }

        // Without a Context the fallback name is returned but not cached, so a later call made
        // with a Context still looks up the real name.
        Context context = ContextHolder.getContext();
        if (context == null) {
            Log.e(TAG, "Get PKG failed...");
            return "com.meizu.mznfcpay";
        } else {
            PKG =  context.getPackageName();
            return PKG;
        }
    }

    public static final String getSHA1() {
        if (SHA1 != null) {
            return SHA1;
        }

        try {
            Context context = ContextHolder.getContext();
            if (context == null) {
                Log.e(TAG, "Get SHA1 failed...");
                // Fallback when no Context exists: a fixed uppercase hex string, returned without
                // being cached.
                return ("62E45913D032F80956B627ED68069934F37E7F35").toUpperCase();
            }

            // GET_SIGNATURES is needed so that packageInfo.signatures is filled for the package
            // that getPkg names.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(getPkg(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is hashed; the result is cached in uppercase, so later
                // calls skip the package lookup.
                SHA1 = parseSignToSHA1(signatures[0].toByteArray()).toUpperCase();
            } else {
                Log.w(TAG, "signatures is null");
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Constants.D) {
            Log.d(TAG, "SHA1 = " + SHA1);
        }
        return SHA1.toUpperCase();
    }

    private static final String md5(final String sn, final String keyCode
            , final String timestamp, final String requestInfo
            , final String sha1, final String pkg) {
        return HashUtils.hash(sn + keyCode + timestamp + requestInfo + sha1 + pkg);
    }

    public static native String doGetSignData(final String sn);

    public static native byte[] encrypt(final Context context
            , final byte[] originalPayload);

    public static native byte[] decrypt(final Context context
            , final byte[] payload);

    public static final String getCplc() {
        return SEManager.getInstance(null, null).getCplc();
    }

    public static final String getImei() {
        return SnowballManager.getInstance((Context) null, (IServiceConnCallback) null).getImei();
    }

    public static final String getSn() {
        return SnowballManager.getInstance((Context) null, (IServiceConnCallback) null).getSn();
    }

    /**
     * Parses the bytes as an X.509 certificate, hashes its encoded form with SHA-1 and writes each
     * byte as two lowercase hex digits. On any failure it returns the literal text "null", which
     * getSHA1 then uppercases to "NULL" and caches.
     */
    private static final String parseSignToSHA1(final byte[] sign) {
        StringBuilder builder = null;
        byte[] b = null;
        try {
            InputStream certStream = new ByteArrayInputStream(sign);
            //sign to sha1 hashcode.
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) certFactory
                    .generateCertificate(certStream);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            b = md.digest(x509Cert.getEncoded());
            builder = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                // Long.toString drops leading zeros, so byte 0x0A would print as "a"; this padding
                // turns it into "0a" and keeps every byte two characters wide.
                if ((b[i] & 0xFF) < 0x10) {
                    builder.append("0");
                }
                // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as
                // "ff" rather than as a signed value.
                builder.append(Long.toString(b[i] & 0xFF, 16));
            }
        } catch (Exception e) {
            e.printStackTrace();
            builder = null;
        }
        if (builder == null) {
            builder = new StringBuilder("null");
        }

        return builder.toString().toLowerCase();
    }

    /**
     * Returns -1 for an empty name, a missing Context or a package that is not installed;
     * otherwise it returns the installed versionCode.
     */
    public static int getVersionCode(String packageName) {
        int versionCode = -1;
        if (TextUtils.isEmpty(packageName))
            return versionCode;

        Context context = ContextHolder.getContext();
        if(context == null){
            return -1;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Mirrors getVersionCode, but returns an empty string in the same failure cases and
     * versionName for an installed package.
     */
    public static String getVersionName(String packageName) {
        String versionName = "";
        if (TextUtils.isEmpty(packageName))
            return versionName;

        Context context = ContextHolder.getContext();
        if(context == null){
            return "";
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
