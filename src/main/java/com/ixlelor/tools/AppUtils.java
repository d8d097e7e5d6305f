/*
 * Wraps PackageManager and ActivityManager lookups and Intent launches for the running app or a
 * named package. Lookups that fail on a missing package return -1, an empty string or false rather
 * than throwing. getAppName keeps the label in a static field shared by all calls.
 * isIxlelorAppInstalled fetches another package's signatures and hands them to checkSignatures,
 * which compares each one against a single fixed hex string.
 */
package com.ixlelor.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlelor.base.SdkLogger;

import java.util.List;

/**
 * 程序包管理器工具类
 */

public class AppUtils {

    /**
     * Holds the label after the first successful getAppName lookup and is never cleared; an empty
     * label does not count as cached, so it is looked up again on the next call.
     */
    private static String cachedAppName;

    private AppUtils() {
    }


    /**
     * 卸载应用程序
     *
     * @param context
     * @param packageName 包名
     */
    @SuppressWarnings("deprecation")
    public boolean uninstallApp(Context context, String packageName) {
        // True only means the delete Intent was started for a non-empty name; the system uninstall
        // screen runs afterwards, so it does not mean the package was removed.
        boolean uninstalled = false;
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packageName));
            // FLAG_ACTIVITY_NEW_TASK lets the Intent start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            uninstalled = true;
        }
        return uninstalled;
    }

    /**
     * 启动应用程序
     *
     * @param context
     * @param packageName 包名
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean launched = false;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            // Null when the package is not installed or has no launcher entry, in which case
            // nothing starts and the method returns false.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
                launched = true;
            }
        }
        return launched;
    }

    /**
     * 打开APP的详情设置
     *
     * @param context
     * @param packageName 包名
     */
    public static boolean openAppSettings(Context context, String packageName) {
        boolean launched = false;
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + packageName));
            // As in uninstallApp, true only says the settings Intent was started for a non-empty
            // package name.
            context.startActivity(intent);
            launched = true;
        }
        return launched;
    }

    /**
     * 分享文字内容
     *
     * @param context
     * @param textContent
     */
    public static void shareText(Context context, String textContent) {
        // Null or empty text sends nothing.
        if (!TextUtils.isEmpty(textContent)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
            context.startActivity(intent);
        }
    }

    public static boolean isOtherAppOnTop(Context context){
        ActivityManager mAm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE) ;
        // Asks for just one task, the most recent, and compares its top activity.
        List<ActivityManager.RunningTaskInfo> runningTasks = mAm.getRunningTasks(1);// 获得当前运行的task
        // False when the list is empty or the top activity belongs to this app's own package.
        return !runningTasks.isEmpty() && !(runningTasks.get(0).topActivity.getPackageName().equals(context.getPackageName()));
    }


    public static int getVersionCode(Context context) {
        // Stays -1 if this app's own package cannot be found.
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }


    public static String getSignatureString(Context context) {
        String ret = "";
        try {
            PackageManager pm =  context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Only the first signature is returned, in its hex character form; any exception,
            // including one from an empty signature array, ends with the empty string.
            return signs[0].toCharsString();
        } catch (Exception ignored) {
        }
        return ret;
    }

   public static String getAppName(Context context) {
       String appName = "";
       // A non-empty cached label is returned without touching the PackageManager.
       if (!TextUtils.isEmpty(cachedAppName)) {
           appName = cachedAppName;
       } else {
           try {
               PackageManager packageManager = context.getApplicationContext().getPackageManager();
               ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
               // The label is cast to String; any exception in this block leaves appName empty and
               // the cache unset.
               appName = (String) packageManager.getApplicationLabel(applicationInfo);
               cachedAppName = appName;
           } catch (Exception ignored) {
           }
       }
       return appName;
    }

    public static String getSignatureMd5(Context context) {
        String digest = "";
        try {
            PackageManager pm =  context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Feeds MD5.getMessageDigest the same hex string getSignatureString would return for
            // the first signature.
            digest = MD5.getMessageDigest(signs[0].toCharsString());
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return digest;
    }

    public static boolean isIxlelorAppInstalled(final Context context) {
        boolean installed = false;
        try {
            // Looks up the fixed package com.ixlelor.ixlelor with its signatures; a missing
            // package raises NameNotFoundException, which is logged below, and the result stays
            // false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.ixlelor.ixlelor", PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                SdkLogger.info("FqlPaySDK-Core", "ixlelor package info is null !");
            }else{
                // Checking is forced on here, so the result is true only when a signature matches
                // the fixed string in checkSignatures.
                installed = checkSignatures(context, packageInfo.signatures, true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.info("FqlPaySDK-Core", "isIxlelorAppInstalled, package com.ixlelor.ixlelor not found !");
        } catch (Throwable e) {
            // Any other failure is logged with its throwable and also yields false.
            SdkLogger.errorWithThrowable("FqlPaySDK-Core", "isIxlelorAppInstalled", e);
        }
        return installed;
    }

    /**
     * Reports whether any non-null entry of sigs, rendered by toCharsString and lowercased, equals
     * one fixed hex string. With checkSig false it returns true without reading sigs, and a null
     * or empty array returns false.
     */
    public static boolean checkSignatures(Context context, Signature[] sigs, boolean checkSig){
        // 如果没有签名校验
        if(!checkSig){
            SdkLogger.info("FqlPaySDK-Core", "ignore ixlelor signature validation !");
            return true;
        }

        // 签名校验为空
        if (sigs == null||sigs.length==0) {
            SdkLogger.error("FqlPaySDK-Core", "ixlelor Signature[] is empty !");
            return false;
        }

        boolean signatureValidation = false;
        // Null entries are skipped, and the loop stops at the first match, so later entries are
        // not examined.
        for (int i = 0; i < sigs.length; i++) {
            if(sigs[i] != null){
                // Lowercasing the incoming string lets it match the lowercase constant whatever
                // case toCharsString uses for its hex digits.
                if ("308202bf308201a7a003020102020425090221300d06092a864886f70d01010b05003010310e300c0603550403130564656e6e79301e170d3134303730323033313031375a170d3339303632363033313031375a3010310e300c0603550403130564656e6e7930820122300d06092a864886f70d01010105000382010f003082010a0282010100a0d32942ea2435c567b80e50ab378444bcf3c9f9b7b143ddde589297e5406e461bfa37a07360aea838385311148a55beca1d1f2e1473f2370b41161bf8cc05598996512453f2c28d0c21c1d2d21930b6135f9b639fdb31418c6c5ab0c0a4cecd29652b90bddc85a75eac2c6f138baf90ce9c54b954d8457045432df47922fce7c2ea068b13539107dd1c4db11eb3b46c1e66ba48e1d0422da598f59065cf62fa8e0e546f8d061d958a1e8ba391f4725674594f0213f894e5204efa164ac89bf188653d47e469c732bebb8f45a0cfe83c143db0c5526fde40aeff850aa354853dbb6f500a16693d6343a8dcaa26b8d1c6c3762c1208018e7b6cfb0dffdacb5f490203010001a321301f301d0603551d0e04160414c2dcbc74325a7f0c6cc2542feba9fe499a2ff27b300d06092a864886f70d01010b050003820101009bafa37efdb3910a107734bcc5b5db73b9d7d30405f027ec59e297ba647044d88d3e5ee195398d1932a538d28b9e227b12f85cb81151a2e9160ccd7d4fb2ccc11f0f031e2f2398057c57b10819e78b707009438ca0f10c69f88d222fd3bf77c90c935901cf11a6b4cee8b54a3e189ee28689b2751c77ca86de3cbab17137130fdf19187e3f31602c4e96a89d823cbc0a872b05633bfda8af0ba1ea0014f18bf1424b2e30b170261fb533b16782be79e248c68c8debf272d04e47c9ad8bddc82e480fca5b55814efb1d5b9b0145d65d9110727574fd874df2f6610b7c413d7d90ea2e383fbe5aee213452742bb092151db5ef86659a4584ac04befba51c2f608f"
                        .equals(sigs[i].toCharsString().toLowerCase())) {
                    signatureValidation = true;
                    break;
                }
            }
        }
        // The two outcomes differ only in the log line.
        if(signatureValidation){
            SdkLogger.info("FqlPaySDK-Core", "ixlelor signature pass !");
        } else {
            SdkLogger.info("FqlPaySDK-Core", "ixlelor signature no match !");
        }

        return signatureValidation;
    }


}
