/*
 * Runs Alipay account and payment operations off the UI thread and reports each one through an
 * AlipayCallback. Public request methods pack their arguments into a Message (what is an ACTION_
 * code, obj the callback, data a Bundle) and post it to a Handler on a private HandlerThread,
 * where handleMessage creates an AlipayApi on first use and calls it or MzServerManager. If a
 * server call throws AuthTokenException with a login intent, the operation, its token and its
 * callback are saved and login is started from the main thread. The host must then forward its
 * activity result to handleActivityResult, which replays the saved operation.
 */
package com.meizu.mznfcpay.alipaycode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.alipaycode.config.AlipayConstants2;
import com.meizu.mznfcpay.alipaycode.model.AlibusDeeplinkModel;
import com.meizu.mznfcpay.alipaycode.model.AlipayTokenModel;
import com.meizu.mznfcpay.alipaycode.model.AlipayUserInfoModel;
import com.meizu.mznfcpay.alipaycode.result.DeeplinkResult;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.alipaycode.result.SimpleResult;
import com.meizu.mznfcpay.alipaycode.result.TokenResult;
import com.meizu.mznfcpay.alipaycode.result.UserInfoResult;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.network.ServerException;
import com.meizu.mznfcpay.common.log.Logger;
import com.mzpay.log.PayLog;

import java.util.ArrayList;

public class AlipayService implements Handler.Callback {
    /**
     * Message what codes dispatched by handleMessage; each must be distinct, and any value without
     * a case there makes handleMessage throw IllegalArgumentException.
     */
    private static final int ACTION_PRECHECK = 1;
    private static final int ACTION_PRELOAD = 2;
    private static final int ACTION_AUTH = 3;
    private static final int ACTION_CREATE_CODE = 4;
    private static final int ACTION_LOGOUT = 5;
    private static final int ACTION_SCAN_CODE = 6;
    private static final int ACTION_PUSH = 7;
    private static final int ACTION_QUERY = 8;
    private static final int ACTION_GET_USER_INFO = 9;
    private static final int ACTION_GET_ALIPAY_TOKEN = 10;
    private static final int ACTION_SWITCH_CHANNEL = 11;
    private static final int ACTION_SHARE_TOKEN = 12;
    private static final int ACTION_JUMP_SHARE_TOKEN = 13;
    private static final int ACTION_CHECK_ACCOUNT_UNIFORMITY = 14;
    private static final int ACTION_ACCOUNT_LOGOUT = 15;
    private static final int ACTION_GET_TRANSPORT_DEEPLINK = 16;

    /**
     * Bundle keys shared by the posting methods and handleMessage; KEY_SHARE_TOKEN serves both
     * shareToken and jumpShareToken, which never share a message.
     */
    private static final String KEY_DEFAULT_PAY_WAY = "default_pay_way";
    private static final String KEY_CODE_STR = "code_str";
    private static final String KEY_IS_QR_CODE = "is_qr_code";
    private static final String KEY_ALIPAY_AUTH_CODE = "alipay_auth_code";
    private static final String KEY_ALIPAY_TOKEN = "alipay_token";
    private static final String KEY_SHARE_TOKEN = "share_token";
    private static final String KEY_PUSH_CONTEXT = "push_context";
    private static final String KEY_DYNAMIC_IDS = "dynamic_ids";
    private static final String KEY_PAY_CODE = "pay_code";

    /**
     * Used as the Context for AlipayApi and AuthTokenProvider and to launch login; destroy() sets
     * it to null, which makes handleMessage ignore messages.
     */
    private Activity activity;
    private HandlerThread handlerThread;
    /**
     * Worker-thread handler, nulled by destroy(); requests must not be posted after that, and only
     * accountLogout checks for it.
     */
    private Handler handler;
    /**
     * Created lazily on the worker thread by handleMessage and dropped by destroy().
     */
    private AlipayApi authService;
    /**
     * Request code for the login activity; handleActivityResult claims only results that carry
     * this value.
     */
    private int requestCode;
    private Handler mainHandler;//用于启动登录Activity pair requestCode

    /**
     * Pending-login slot: action, token and callback are written together by startLoginForResult
     * and read by handleActivityResult. There is a single slot, so a newer login prompt replaces
     * an older pending one.
     */
    private AlipayAction action;

    /**
     * Holds the auth code for GET_ALIPAY_TOKEN, the Alipay token for GET_USER_INFO, and null for
     * the other two actions.
     */
    private String token;
    private AlipayCallback callback;

    /**
     * Set by destroy() so that a late activity result logs an error instead of replaying onto a
     * stopped thread.
     */
    private boolean destroyed;

    /**
     * Operations that can be paused for login and replayed by handleActivityResult; only these
     * four go through startLoginForResult.
     */
    private enum AlipayAction{
        ALIPAY_AUTH,//Alipay auth
        GET_ALIPAY_TOKEN,//获取 token
        GET_USER_INFO,//获取 alipay user info
        GET_TRANSPORT_DEEPLINK//获取 getTransportDeeplink
    }

    /**
     * Results arrive on the MzAlipayService worker thread, not the main thread.
     */
    public interface AlipayCallback {
        /**
         * 结果回调
         * @param result 接口调用结果
         */
        void onResult(Outcome result);
    }

    /**
     * Starts the worker thread at once, and it keeps running until destroy() quits it.
     */
    public AlipayService(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        handlerThread = new HandlerThread("MzAlipayService");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Destroy AlipayService. After invoking this method, the instance is unable to reinstated.
     */
    public void destroy() {
        // Quitting the looper discards messages still queued, so their callbacks are never called.
        handlerThread.quit();
        handlerThread = null;
        handler = null;

        authService = null;
        activity = null;
        destroyed = true;
    }

    /**
     * 本应在ActivityResult中使用
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for this request code even when nothing is pending, so the caller can treat
        // the result as consumed.
        if (requestCode == this.requestCode) {
            if (action != null && callback != null) {//兼容通过登录主动调用接口流程
                if (resultCode == Activity.RESULT_OK) {
                    // destroy() has nulled handler, so the replay methods could not post here; the
                    // error is logged instead.
                    if(!destroyed){
                        // Replay goes through the public methods, so the operation is queued again
                        // with the saved token; for GET_ALIPAY_TOKEN the saved token is the auth
                        // code.
                        switch (action){
                            case ALIPAY_AUTH:
                                authorize(callback);
                                break;
                            case GET_ALIPAY_TOKEN:
                                getAlipayToken(callback, token);
                                break;
                            case GET_USER_INFO:
                                getUserInfo(callback, token);
                                break;
                            case GET_TRANSPORT_DEEPLINK:
                                getTransportDeeplink(callback);
                                break;
                        }
                    }else{
                        Logger.tag("AlipayService").e("handleActivityResult error because AlipayService has been destroyed," +
                                " make sure you didn't call destroy() before entering this method.");
                    }
                } else {
                    // Any result other than RESULT_OK, such as the user backing out of login,
                    // reports SimpleResult.cancelled().
                    callback.onResult(SimpleResult.cancelled());
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 预加载服务
     */
    public void preload(AlipayCallback callback) {
        // Handled by calling preloadService() on the API and then always reporting
        // SimpleResult.success().
        handler.obtainMessage(ACTION_PRELOAD, callback).sendToTarget();
    }

    /**
     * Ask for authorization account, user might see a login activity.
     * @param callback the callback
     */
    public void authorize(AlipayCallback callback) {
        // Runs ACTION_AUTH, which first fetches signed auth data from the server; that call may
        // start a login.
        handler.obtainMessage(ACTION_AUTH, callback).sendToTarget();
    }

    /**
     * Create Alipay pay code.
     * @param callback the callback
     * @param defaultMethod if use default payment method, otherwise last selected method
     */
    public void createCode(AlipayCallback callback, boolean defaultMethod) {
        Bundle bundle = new Bundle();
        // handleMessage falls back to true, the "default" policy, if this flag is missing.
        bundle.putBoolean(KEY_DEFAULT_PAY_WAY, defaultMethod);
        Message message = handler.obtainMessage(ACTION_CREATE_CODE, callback);
        message.setData(bundle);
        message.sendToTarget();
    }

    public void accountLogout(AlipayCallback callback) {
        // After destroy() nothing is posted, and the callback is never called.
        if (handler != null) {
            handler.obtainMessage(ACTION_ACCOUNT_LOGOUT, callback).sendToTarget();
        }
    }

    /**
     * Ask for scanning QR Code
     * @param callback the callback
     * @param code code string
     * @param isQRCode whether the code is a QR code or, if false, a bar code
     * @return whether the callback will be required
     */
    public boolean scanCode(AlipayCallback callback, String code, boolean isQRCode) {
        // A null or empty code returns false without posting, so no callback follows; true means a
        // message was queued.
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CODE_STR, code);
        bundle.putBoolean(KEY_IS_QR_CODE, isQRCode);
        Message message = handler.obtainMessage(ACTION_SCAN_CODE, callback);
        message.setData(bundle);
        message.sendToTarget();
        return true;
    }

    /**
     * Get Alipay token using Alipay auth code.
     * @param callback the callback
     * @param authCode Alipay auth code
     * @return whether the callback will be required
     */
    public boolean getAlipayToken(AlipayCallback callback, String authCode) {
        // An empty auth code returns false and posts nothing, the same rule scanCode uses.
        if (TextUtils.isEmpty(authCode)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ALIPAY_AUTH_CODE, authCode);
        Message message = handler.obtainMessage(ACTION_GET_ALIPAY_TOKEN, callback);
        message.setData(bundle);
        message.sendToTarget();
        return true;
    }

    /**
     * Get Alipay user info using Alipay token.
     * @param callback the callback
     * @param token Alipay token
     * @return whether the callback will be required
     */
    public boolean getUserInfo(AlipayCallback callback, String token) {
        // A null or empty token posts nothing and returns false, so the caller must not wait for a
        // callback.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ALIPAY_TOKEN, token);
        Message message = handler.obtainMessage(ACTION_GET_USER_INFO, callback);
        message.setData(bundle);
        message.sendToTarget();
        return true;
    }

    /**
     * 获取 GetTransportDeeplink
     */
    public boolean getTransportDeeplink(AlipayCallback callback) {
        // Always returns true; the request takes no argument, and its server call may start a
        // login.
        handler.obtainMessage(ACTION_GET_TRANSPORT_DEEPLINK, callback).sendToTarget();
        return true;
    }

    /**
     * 切换支付通道
     */
    public void switchChannel(AlipayCallback callback) {
        // The result comes from AlipayApi.switchChannel, wrapped as a SwitchChannelResult.
        handler.obtainMessage(ACTION_SWITCH_CHANNEL, callback).sendToTarget();
    }

    /**
     * Hand a share token (a code passed by another app) to Alipay.
     */
    public boolean shareToken(AlipayCallback callback, String token) {
        // Posts ACTION_SHARE_TOKEN, whose handler passes the token as the content to
        // AlipayApi.getShareToken.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SHARE_TOKEN, token);
        Message message = handler.obtainMessage(ACTION_SHARE_TOKEN, callback);
        message.setData(bundle);
        message.sendToTarget();
        return true;
    }

    public boolean jumpShareToken(AlipayCallback callback, String token) {
        // Uses the same emptiness check and bundle key as shareToken but posts
        // ACTION_JUMP_SHARE_TOKEN, which calls AlipayApi.jumpShareToken.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SHARE_TOKEN, token);
        Message message = handler.obtainMessage(ACTION_JUMP_SHARE_TOKEN, callback);
        message.setData(bundle);
        message.sendToTarget();
        return true;
    }

    public boolean checkAccountUniformity(AlipayCallback callback) {
        // Takes no arguments, so it always posts and returns true.
        handler.obtainMessage(ACTION_CHECK_ACCOUNT_UNIFORMITY, callback).sendToTarget();
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After destroy() has nulled activity, a message that still reaches here is ignored and
        // its callback is not called.
        if (activity == null) {
            return false;
        }
        Outcome result = null;
        AlipayCallback callback = (AlipayCallback) msg.obj;
        // Creates the API once, with the activity as its Context; the lock guards the
        // check-and-set on the shared field.
        synchronized (this) {
            if (authService == null) {
                authService = new AlipayApi(activity);
            }
        }
        // Cases that call the API pass its result to the callback as is, even null; only the
        // MzServerManager cases replace null with SimpleResult.networkError().
        switch (msg.what) {
            case ACTION_PRECHECK: {
                if (authService != null) {
                    result = authService.preCheck();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
            break;
            case ACTION_PRELOAD: {
                if (authService != null) {
                    authService.preloadService();
                }
                if (callback != null) {
                    callback.onResult(SimpleResult.success());
                }
            }
            break;
            case ACTION_AUTH: {
                // The device id comes from the activity; the server's signed response becomes
                // authData.
                String deviceId = AlipayConstants2.getDeviceId(activity);
                try {
                    String authData = MzServerManager.requestAlipaySign(new AuthTokenProvider(activity));
                    // An empty signature leaves result null, which becomes networkError below.
                    if (!TextUtils.isEmpty(authData)) {
                        if (authService != null) {
                            result = authService.auth(deviceId, authData);
                        }
                        if (result == null) {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                } catch (AuthTokenException e) {
                    // With a login intent the request is parked, and break leaves the switch; the
                    // callback is skipped now and runs only after the replayed auth.
                    if (e.getLoginIntent() != null) {
                        startLoginForResult(e.getLoginIntent(), AlipayAction.ALIPAY_AUTH, null, callback);
                        break;
                    } else {
                        // Without a login intent the user cannot be prompted, so the error is
                        // reported at once.
                        result = SimpleResult.flymeAuthError();
                    }
                } catch (ServerException e) {
                    // A server error carries its message into the failure result.
                    result = SimpleResult.failure(e.getMessage());
                }
                // Example: if requestAlipaySign returns an empty string, result stays null and the
                // callback receives SimpleResult.networkError().
                if (result == null) {
                    result = SimpleResult.networkError();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
            break;
            case ACTION_CREATE_CODE: {
                // A missing flag defaults to true, which AlipayApi turns into the "default"
                // policy.
                boolean useDefaultMethod = msg.getData() != null ? msg.getData().getBoolean(KEY_DEFAULT_PAY_WAY, true) : true;
                if (authService != null) {
                    result = authService.createCode(useDefaultMethod);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
            break;
            case ACTION_LOGOUT: {
                if (authService != null) {
                    result = authService.loginOut();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
            break;
            case ACTION_SCAN_CODE: {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String code = bundle.getString(KEY_CODE_STR);
                    // getBoolean returns false when the key is missing, which selects BARCODE.
                    boolean isQRCode = bundle.getBoolean(KEY_IS_QR_CODE);
                    if (authService != null) {
                        result = authService.scanCode(code, isQRCode);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
            break;
            case ACTION_PUSH: {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String payCode = bundle.getString(KEY_PUSH_CONTEXT);
                    // The dynamic ids are read as the string list stored under KEY_DYNAMIC_IDS and
                    // sent along with the push context.
                    ArrayList<String> payCodes = bundle.getStringArrayList(KEY_DYNAMIC_IDS);
                    if (authService != null) {
                        result = authService.pushRequest(payCode, payCodes);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
            break;
            case ACTION_QUERY: {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // Message.getData() returns an empty Bundle when none was set, so a missing
                    // pay code reaches queryPay as null.
                    String payCode = bundle.getString(KEY_PAY_CODE);
                    if (authService != null) {
                        result = authService.queryPay(payCode);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
            break;
            case ACTION_GET_USER_INFO: {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String token = bundle.getString(KEY_ALIPAY_TOKEN);
                    try {
                        // The token from the message goes to the server together with a provider
                        // for the user's account token.
                        AlipayUserInfoModel userInfo = MzServerManager.getAlipayUserInfo(token,
                                new AuthTokenProvider(activity));
                        if (userInfo != null) {
                            result = new UserInfoResult(userInfo);
                        }
                    } catch (AuthTokenException e) {
                        if (e.getLoginIntent() != null) {
                            // The Alipay token is saved so the replay can call getUserInfo with
                            // it.
                            startLoginForResult(e.getLoginIntent(), AlipayAction.GET_USER_INFO, token, callback);
                            break;
                        } else {
                            result = SimpleResult.flymeAuthError();
                        }
                    } catch (ServerException e) {
                        result = SimpleResult.failure(e.getMessage());
                    }
                    // A null user info with no exception is reported as a network error.
                    if (result == null) {
                        result = SimpleResult.networkError();
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
            break;
            case ACTION_GET_ALIPAY_TOKEN: {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String code = bundle.getString(KEY_ALIPAY_AUTH_CODE);
                    try {
                        AlipayTokenModel token = MzServerManager.getAlipayToken(code,
                                new AuthTokenProvider(activity));
                        if (token != null) {
                            result = new TokenResult(token);
                        }
                    } catch (AuthTokenException e) {
                        if (e.getLoginIntent() != null) {
                            // The auth code is saved, not a token; handleActivityResult passes it
                            // back to getAlipayToken.
                            startLoginForResult(e.getLoginIntent(), AlipayAction.GET_ALIPAY_TOKEN, code, callback);
                            break;
                        } else {
                            result = SimpleResult.flymeAuthError();
                        }
                    } catch (ServerException e) {
                        result = SimpleResult.failure(e.getMessage());
                    }
                    if (result == null) {
                        result = SimpleResult.networkError();
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
            break;
            case ACTION_ACCOUNT_LOGOUT: {
                if (authService != null) {
                    result = authService.accountLogout();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
            break;
            case ACTION_SWITCH_CHANNEL: {
                if (authService != null) {
                    result = authService.switchChannel();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
            break;
            case ACTION_SHARE_TOKEN: {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String token = bundle.getString(KEY_SHARE_TOKEN);
                    if (authService != null) {
                        result = authService.getShareToken(token);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
            break;
            case ACTION_JUMP_SHARE_TOKEN: {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String shareToken = bundle.getString(KEY_SHARE_TOKEN);
                    if (authService != null) {
                        result = authService.jumpShareToken(shareToken);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
            break;
            case ACTION_CHECK_ACCOUNT_UNIFORMITY: {
                if (authService != null) {
                    result = authService.checkAccountUniformity();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
            break;
            case ACTION_GET_TRANSPORT_DEEPLINK: {
                try {
                    // Needs no bundle; only the account token provider is passed to the server.
                    AlibusDeeplinkModel deeplink = MzServerManager.getAlipayTransportDeeplink(new AuthTokenProvider(activity));
                    if (deeplink != null) {
                        result = new DeeplinkResult(deeplink);
                    }
                } catch (AuthTokenException e) {
                    if (e.getLoginIntent() != null) {
                        startLoginForResult(e.getLoginIntent(), AlipayAction.GET_TRANSPORT_DEEPLINK, null, callback);
                        break;
                    } else {
                        result = SimpleResult.flymeAuthError();
                    }
                } catch (ServerException e) {
                    result = SimpleResult.failure(e.getMessage());
                }
                if (result == null) {
                    result = SimpleResult.networkError();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
                // Logs the outcome after the callback has run; the login branch breaks earlier and
                // skips this log.
                PayLog.log("AlipayService", new String[]{"ACTION_GET_TRANSPORT_DEEPLINK: " + result});
            }
            break;
            default:
                // Thrown on the worker thread for any code without a case above.
                throw new IllegalArgumentException("Un support action:" + msg.what);
        }
        return true;
    }

    private void startLoginForResult(final Intent loginIntent, AlipayAction action, String token, AlipayCallback callback) {
        // The pending operation is saved before the post, so the fields are set before any
        // activity result can arrive.
        this.action = action;
        this.token = token;
        this.callback = callback;

        // Posted to the main looper so that the login activity is started from the UI thread
        // rather than the worker.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, because destroy() may have run between posting
                // and now.
                if (activity != null) {
                    activity.startActivityForResult(loginIntent, requestCode);
                }
            }
        });
    }
}
