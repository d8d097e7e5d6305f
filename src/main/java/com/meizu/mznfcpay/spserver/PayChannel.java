package com.meizu.mznfcpay.spserver;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public abstract class PayChannel {
    /**
     * Both callbacks may receive null: FqlPayChannel.init calls onSuccess(null), and only pay
     * results fill the map.
     */
    public interface ChannelCallback {
        void onSuccess(Map<String, Object> info);
        void onFailure(Map<String, Object> info);
    }

    protected Context mContext;
    protected String mTag;

    public PayChannel(Context context, String tag) {
        this.mContext = context;
        this.mTag = tag;
    }

    /**
     * 支付渠道初始化接口
     * @param params 初始化的附带参数，跟具体的支付渠道有关，具体可以参考 {@link com.meizu.mznfcpay.spserver.fqlpay.FqlPayChannel#init(Map, boolean, ChannelCallback)}
     * @param isDebug 是否为调试环境
     * @param callback 调用结果回调
     */
    public abstract void init(Map<String, Object> params, boolean isDebug, ChannelCallback callback);

    /**
     * 登录接口
     * @param params 登录的附加参数
     * @param callback 登录结果回调
     */
    public abstract void login(Map<String, Object> params, ChannelCallback callback);

    /**
     * 进行支付操作
     * @param params 支付所需要的参数，跟具体的渠道有关，具体可以参考 {@link com.meizu.mznfcpay.spserver.fqlpay.FqlPayChannel#pay(Map, ChannelCallback)}
     * @param callback 支付结果回调
     */
    public abstract void pay(Map<String, Object> params, ChannelCallback callback);

    /**
     * 退出登录，清除渠道的登录态
     */
    public abstract void logout(Map<String, Object> params, ChannelCallback callback);

    /**
     * Default has no order parameters, so getOrderParams returns null unless a subclass overrides
     * this.
     */
    protected Map<String, String> getOrderParamsMap() {
        return null;
    }

    /**
     * 将 {@link #getOrderParamsMap()} 的参数转为 URL 编码后的 JSON 字符串，没有参数或出错时返回 null
     */
    public final String getOrderParams() {
        String orderParams = null;

        Map<String, String> paramMap = getOrderParamsMap();

        // A null map yields null rather than an encoded empty JSON object; an empty map still
        // encodes "{}".
        if (paramMap != null) {
            try {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
                // The JSON text is URL-encoded as UTF-8 so it can travel as a single query value;
                // a JSON or encoding error is swallowed and null returned.
                orderParams = URLEncoder.encode(json.toString(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return orderParams;
    }

    /**
     * 支付渠道名称，即创建渠道时使用的标签
     */
    public final String getChannelName() {
        // Equals the registry key passed by ChannelManager, e.g. "fqlpay".
        return mTag;
    }
}
