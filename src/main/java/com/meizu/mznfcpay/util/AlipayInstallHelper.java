package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.core.util.Pair;
import android.util.Log;

import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;

import org.json.JSONObject;

public class AlipayInstallHelper {

    /**
     * 打开应用商店中的应用详情页.
     *
     * @return 是否成功打开
     */
    public static boolean openAppDetail(Activity act, String packageName, int requestCode) {
        return tryOpenAppDetail(act, packageName, requestCode);
    }

    public static boolean finishActivityWithCode(Activity act, int requestCode) {
        return finishActivity(act, requestCode);
    }

    private static boolean finishActivity(Activity act, int requestCode) {
        act.finishActivity(requestCode);
        // 不能捕获到finish结果
        return true;
    }

    /**
     * The market fallback runs only when the mstore URI resolves to no activity. The result is
     * false when neither intent resolves.
     */
    private static boolean tryOpenAppDetail(Context ctx, String packageName, int requestCode) {
        return openMstoreDetails(ctx, packageName, requestCode)
                || openMarketDetails(ctx, packageName, requestCode);
    }

    /**
     * The URI carries the target package and this app's package as the source. Passing
     * Integer.MIN_VALUE as the request code forces a plain startActivity even from an Activity, so
     * no result comes back. A non-Activity context also gets a plain startActivity.
     */
    private static boolean openMstoreDetails(Context ctx, String packageName, int requestCode) {
        Uri u = Uri.parse(String.format("mstore://details?package_name=%s&source_apkname=%s",
                packageName, ctx.getPackageName()));
        Intent i = new Intent(Intent.ACTION_VIEW, u);
        final ComponentName resolved = i.resolveActivity(ctx.getPackageManager());
        boolean success = false;
        if (resolved != null) {
            if (ctx instanceof Activity && requestCode != Integer.MIN_VALUE) {
                ((Activity) ctx).startActivityForResult(i, requestCode);
                success = true;
            } else {
                ctx.startActivity(i);
                success = true;
            }
        }
        return success;
    }

    private static boolean openMarketDetails(Context ctx, String packageName, int requestCode) {
        Uri u = Uri.parse("market://details?id=" + packageName);
        Intent i = new Intent(Intent.ACTION_VIEW, u);
        i.setPackage("com.meizu.mstore");
        i.putExtra("source_apkname", ctx.getPackageName());
        final ComponentName resolved = i.resolveActivity(ctx.getPackageManager());
        boolean success = false;
        if (resolved != null) {
            if (ctx instanceof Activity && requestCode != Integer.MIN_VALUE) {
                ((Activity) ctx).startActivityForResult(i, requestCode);
                success = true;
            } else {
                ctx.startActivity(i);
                success = true;
            }
        }
        return success;
    }

    private static AppCenterSdk.Listener listener;

    /**
     * True only when the store package is installed with a versionCode of at least 6009000. If the
     * package is absent, NameNotFoundException leaves the result false.
     */
    public static boolean isMstoreVersionSupported(Context ctx) {
        boolean supported = false;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo("com.meizu.mstore", 0);
            supported = info.versionCode >= 6009000;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return supported;
    }

    public static void registerListener(Context ctx,
                                        InstallListener callback) {
        // Unregistering first drops any earlier adapter. A new callback therefore replaces the old
        // one, and a null callback just unregisters.
        unregisterListener(ctx);
        if (callback != null) {
            listener = new ListenerAdapter(callback);
            AppCenterSdk.getInstance().registerGlobalListener(listener);
        }
    }

    public static void unregisterListener(Context ctx) {
        if (listener != null) {
            AppCenterSdk.getInstance().unRegisterGlobalListener(listener);
            listener = null;
        }
    }

    public interface InstallListener {
        void onProgressEvent(int eventType, String packageName, int progress);
        void onPackageEvent(int eventType, String packageName);
        void onGenericEvent(int eventType, String eventData);
    }

    /**
     * Sorts SDK events by type. Types 10 to 15 are progress events and 20 to 22 are package
     * events; both carry JSON payloads. Any other type passes its raw string through to
     * onGenericEvent.
     */
    private static class ListenerAdapter implements AppCenterSdk.Listener {

        private InstallListener callback;

        ListenerAdapter(InstallListener callback) {
            this.callback = callback;
        }

        @Override
        public void onCallback(int eventType, String arg) {
            if (eventType >= 10
                    && eventType <= 15) {
                // On bad JSON the pair holds a null package name and progress 0, so the callback
                // still fires.
                Pair<String, Integer> pair = parseEventJson(arg);
                callback.onProgressEvent(eventType, pair.first, pair.second);
            } else if (eventType >= 20
                    && eventType <= 22) {
                Pair<String, Integer> pair = parseEventJson(arg);
                callback.onPackageEvent(eventType, pair.first);
            } else {
                callback.onGenericEvent(eventType, arg);
            }
        }

        private Pair<String, Integer> parseEventJson(String eventJson) {
            String packageName = null;
            int progress = 0;
            try {
                JSONObject json = new JSONObject(eventJson);
                // optString gives "" and optInt gives 0 when the key is absent, so only a parse
                // failure yields a null name.
                packageName = json.optString("packageName");
                progress = json.optInt("progress");
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("AppcenterUtils", "Json parse error: " + eventJson);
            }
            return new Pair<String, Integer>(packageName, progress);
        }
    }

}
