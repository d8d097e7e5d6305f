/*
 * Implements PayChannel on top of FqlPaySDK. init configures the SDK with a client id and debug
 * flag and then reports success after a 500 ms delay. pay sets the SDK's page styling, builds a
 * JSON attachment from the caller's params and starts a payment whose result is turned into a map
 * for the callback. logout clears the SDK's user data, and login does nothing.
 */
package com.meizu.mznfcpay.spserver.fqlpay;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Keep;
import android.util.Log;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.core.PayCallback;
import com.ixlelor.core.PayRequest;
import com.ixlelor.core.PayResult;
import com.ixlelor.core.UIConfig;
import com.meizu.mznfcpay.spserver.PayChannel;
import com.meizu.mznfcpay.spserver.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分期乐支付渠道的实现，通过分期乐的SDK进行支付
 */
@Keep
public class FqlPayChannel extends PayChannel {
    private static final String TAG = "FqlPayChannel";

    public FqlPayChannel(Context context, String channelTag) {
        super(context, channelTag);
    }

    @Override
    public void init(Map<String, Object> initParams, boolean isDebug, final ChannelCallback callback) {
        // initParams must not be null, and a clientId value that is not a String makes this cast
        // throw; a missing key gives a null client id.
        String clientId = (String) initParams.get("clientId");
        // 使用此方法初始化
        FqlPaySDK.with(mContext)
                .setClientId(clientId)
                .setDebug(isDebug)
                .init();
        if (callback != null) {
            // 延迟500毫秒后回调
            final ChannelCallback channelCallback = callback;
            // On the main thread the callback is posted with a 500 ms delay so the caller is not
            // blocked; the Handler created here binds to this thread's looper, the main one.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches pass null info, and init has no failure path to the
                        // callback.
                        channelCallback.onSuccess(null);
                    }
                }, 500);
            } else {
                try {
                    // Off the main thread the calling thread sleeps and then calls back on itself;
                    // an interrupted sleep is swallowed, so onSuccess still runs, possibly early.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                channelCallback.onSuccess(null);
            }
        }
    }

    @Override
    public void login(Map<String, Object> loginParams, ChannelCallback callback) {
    }

    @Override
    public void pay(Map<String, Object> params, final ChannelCallback callback) {
        // Reads the keys agent, channel, phone and notifyUrl; each value must be a String or null,
        // or the cast throws.
        String agentId = (String) params.get("agent");
        String channelId = (String) params.get("channel");
        String phoneNumber = (String) params.get("phone");
        String redirectUrl = (String) params.get("notifyUrl");
        // 自定义分期乐页面的UI
        UIConfig uiConfig = new UIConfig()
                .setTitleColor(Color.WHITE)
                .overrideStartTransition(R.anim.ixlelor_start_enter, R.anim.ixlelor_start_exit)
                .overrideFinishTransition(R.anim.ixlelor_finish_enter, R.anim.ixlelor_finish_exit);
        FqlPaySDK.setCustomUI(uiConfig);

        // 附加参数
        JSONObject attach = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing it, so a missing
            // agent or channel is simply absent from the attachment.
            attach.put("agent", agentId);
            attach.put("channel", channelId);
            attach.put("btn_color", "3B9BFF");
            // Phone is only added when supplied.
            if (phoneNumber != null) {
                attach.put("phone", phoneNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the attachment fails, pay returns without starting a payment or calling
            // the callback.
            return;
        }

        FqlPaySDK.doFqlPay(new PayRequest()
                .setRedirectUrl(redirectUrl)
                .setAttach(attach), new PayCallback() {
            @Override
            public void onOpenSuccess() {
                Log.d(TAG, "成功打开分期乐页面");
            }

            @Override
            public void onPayResult(PayResult result) {
                Log.d(TAG, "状态码: " + result.getCode() + "\n支付信息: " + result.getInfo()
                        + "\nAttach: " + result.getAttach());
                // The result is mapped and the callback invoked on whatever thread the SDK calls
                // onPayResult on.
                FqlPayChannel.this.postPayResult(result, callback);
            }
        });
    }

    /**
     * Ignores params and callback, so callers get no completion report.
     */
    @Override
    public void logout(Map<String, Object> params, ChannelCallback callback) {
        // 退出时清除登录态
        FqlPayDataCleaner.clearUserData();
    }

    private void postPayResult(PayResult result, ChannelCallback callback) {
        // A null callback drops the result after it has been logged.
        if (callback != null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("code", result.getCode());
            resultMap.put("info", result.getInfo());
            resultMap.put("attach", result.getAttach().toString());
            // A code of 0 counts as success; any other code goes to onFailure, with the same map
            // of code, info and attach as a string in both cases.
            if (result.getCode() == 0) {
                callback.onSuccess(resultMap);
            } else {
                callback.onFailure(resultMap);
            }
        }
    }
}
