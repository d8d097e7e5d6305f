package com.meizu.mznfcpay.carkey.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.business.config.URLConfig;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.hybrid.WebActivity;

import log.Logger2;

/**
 * The car-key screens' shared UI steps. Owner authorization: a key whose vehicle service needs
 * the car owner's consent opens the car maker's authorization page (a web page); the page answers
 * with a redirect that the web router hands to the OEM token request, which posts
 * VehicleOemAuthEvent when it ends.
 */
public class CarKeyUiManager {
    private static final String TAG = "CarKeyUiManager";
    private static final CarKeyUiManager INSTANCE = new CarKeyUiManager();

    public static CarKeyUiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the owner-authorization page for the key's car maker. The callback gets success when
     * the page was started, failure when there is no key or no maker id.
     */
    public void startAuthorization(Context context, CarKeyItem carKeyItem, ResultCallback callback) {
        // A null key and a key without a maker id both end in the same failure.
        String oemId = carKeyItem != null ? carKeyItem.getVehicleOemId() : null;
        Result result;
        if (TextUtils.isEmpty(oemId)) {
            Logger2.warn(TAG, "startAuthorization: no vehicle OEM id");
            result = Result.newFailure().setMessage("no vehicle oem");
        } else {
            // Succeeds only when the page's activity actually started.
            result = new Result(startVehicleOemAuth(context, oemId));
        }
        // When a callback is given, it always hears exactly one result, from either branch.
        if (callback != null) callback.onResult(result);
    }

    /** Starts the car maker's authorization page; false when no page could be started. */
    public boolean startVehicleOemAuth(Context context, String oemId) {
        // The id is added as an encoded query parameter, and any query the page URL already has is
        // kept. For example, an id "X" becomes "…?oemId=X".
        String url = Uri.parse(URLConfig.DK_OEM_AUTH_PAGE).buildUpon()
                .appendQueryParameter("oemId", oemId).build().toString();
        Intent intent = WebActivity.createIntent(url, null);
        return MapEncoder.startActivitySafely(context, intent);
    }

    /**
     * The vehicle service refused the car owner's token as expired: the owner authorizes again
     * (the same page as the first authorization).
     */
    public void handleOemTokenOverdue(Context context, CarKeyItem carKeyItem, ResultCallback callback) {
        Logger2.info(TAG, "handleOemTokenOverdue");
        // An expired token needs no separate flow; the callback hears the same result as for a
        // first authorization.
        startAuthorization(context, carKeyItem, callback);
    }

    /**
     * Tells the user something about their car key from anywhere (a job, a service): the text as
     * a toast, as no screen may be open. The callback, if any, completes once it is shown.
     */
    public void show(Context context, String text, ResultCallback callback) {
        if (!TextUtils.isEmpty(text)) {
            // Empty text shows no toast.
            ToastUtils.show(text);
        }
        // The callback completes even when nothing was shown.
        if (callback != null) callback.onComplete();
    }

    /** A new key whose vehicle service needs the owner's consent: the authorization page. */
    public void showOemTokenAuth(Context context, CarKeyItem carKeyItem, ResultCallback callback) {
        // Same outcome as startAuthorization: failure when there is no key or no maker id.
        startAuthorization(context, carKeyItem, callback);
    }

    /**
     * A new key whose car maker offers functions to outside apps: the external-authorization page
     * of the key. The callback hears success when the page opened, cancel when it could not.
     */
    public void showExternalAuth(Context context, CarKeyItem carKeyItem, ResultCallback callback) {
        // With a null key no intent is built and the callback hears cancel.
        boolean started = carKeyItem != null && MapEncoder.startActivitySafely(context,
                CCCExternalAuthManageActivity.createIntent(context, carKeyItem));
        // Without a callback the page still opens; only the outcome goes unheard.
        if (callback == null) return;
        if (started) {
            callback.onSuccess();
        } else {
            callback.onCancel();
        }
    }

    /**
     * Runs an authorization step only when it can work: there is a key and the account is
     * signed in (the vehicle service answers the account's token only).
     */
    public static void checkBeforeAuth(Context context, CarKeyItem carKeyItem, java.util.function.Supplier<?> action) {
        // When the check fails the action never runs and the caller is not told; only a log line
        // is written.
        if (carKeyItem == null || !AccountUtils.isLoggedIn()) {
            Logger2.warn(TAG, "checkBeforeAuth: no key or not signed in");
            return;
        }
        // The action's return value is dropped.
        action.get();
    }
}
