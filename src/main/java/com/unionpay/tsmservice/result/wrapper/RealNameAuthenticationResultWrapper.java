/*
 * Relays service callbacks to a client callback, but a result marked startActivity equal to 1 is
 * used to launch an exported activity instead of being forwarded. The outer class wraps the client
 * callback in ActivityCallbackWrapper and hands that wrapper to the base class, while its
 * convertResult passes Bundles through unchanged. The inner class checks the named component,
 * copies two values into a new Intent, clears the URI grant flags and starts the activity.
 */
package com.unionpay.tsmservice.result.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.unionpay.tsmservice.ITsmCallback;

import org.json.JSONException;

public class RealNameAuthenticationResultWrapper extends BaseResultCallbackWrapper {

    public RealNameAuthenticationResultWrapper(int requestCode, ITsmCallback target, Context context) {
        // The base class is given the wrapper rather than target, so calls it makes on its
        // callback go through the routing below.
        super(requestCode, new ActivityCallbackWrapper(target, context));
    }

    @Override
    public Bundle convertResult(Bundle src) throws JSONException {
        return src;
    }

    public static class ActivityCallbackWrapper extends ITsmCallback.Stub {

        private final ITsmCallback mTarget;

        /**
         * This context is used both to look up the component and to start the activity, so a null
         * context means launch requests do nothing.
         */
        private final Context mActivityContext;

        public ActivityCallbackWrapper(ITsmCallback target, Context context) {
            this.mActivityContext = context;
            this.mTarget = target;
        }

        @Override
        public void onError(String errorCode, String errorDesc) throws RemoteException {
            if (mTarget != null) {
                mTarget.onError(errorCode, errorDesc);
            }
        }

        @Override
        public void onResult(Bundle bundle) throws RemoteException {
            // A missing key reads as -1, so only an explicit value of 1 takes the launch path, and
            // any other value, such as 0, is forwarded as is.
            int startActivity = bundle.getInt("startActivity", -1);
            if (startActivity != 1) {
                if (mTarget != null) {
                    mTarget.onResult(bundle);
                }
                return;
            }

            String packageName = bundle.getString("activityPackageName", "");
            String activityPath = bundle.getString("activityPath", "");
            int startActivityFlag = bundle.getInt("startActivityFlag", -1);
            // On this path mTarget is never called, so if the context is null or either name is
            // empty, the caller gets no callback for this result.
            if (mActivityContext != null && !TextUtils.isEmpty(packageName)
                    && !TextUtils.isEmpty(activityPath)) {
                ComponentName componentName = new ComponentName(packageName, activityPath);
                if (!isExportedActivity(componentName)) {
                    return;
                }

                Intent intent = new Intent();
                Bundle reconfigureBundle = new Bundle();
                // Only packageName and encryptData reach the activity; no other keys from the
                // incoming Bundle are copied.
                reconfigureBundle.putString("packageName", bundle.getString("packageName"));
                reconfigureBundle.putString("encryptData", bundle.getString("encryptData"));
                intent.putExtras(reconfigureBundle);

                if (startActivityFlag != -1) {
                    // The four URI grant bits are cleared. For example, 0x10000001
                    // (FLAG_ACTIVITY_NEW_TASK plus FLAG_GRANT_READ_URI_PERMISSION) becomes
                    // 0x10000000.
                    intent.setFlags(startActivityFlag & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                }

                intent.setComponent(componentName);
                mActivityContext.startActivity(intent);
            }
        }

        /**
         * Returns true only when PackageManager finds the component and marks it exported;
         * NameNotFoundException maps to false.
         */
        private boolean isExportedActivity(ComponentName componentName) {
            try {
                ActivityInfo info = mActivityContext.getPackageManager().getActivityInfo(componentName, 0);
                return info != null && info.exported;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
