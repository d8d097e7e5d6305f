package com.ixlelor.core;

import org.json.JSONObject;

/**
 * 支付结果
 */
public class PayResult {
    /**
     * 成功.
     */
    public static final int SUCCESS = 0;
    /**
     * 失败.
     */
    public static final int FAIL = -1;
    /**
     * 取消.
     */
    public static final int CANCEL = -2;
    /**
     * 结果码.
     */
    private int code;
    /**
     * 消息.
     */
    private String info;
    /**
     * 回调内容.
     */
    private JSONObject attach;

    {
        this.code = -2;
        this.info = "取消";
        this.attach = new JSONObject();
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", info='" + info + "', attach=" + attach + "}";
    }

    /**
     * 获取结果码
     *
     * @return PayResult code
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取结果详情
     *
     * @return String
     */
    public String getInfo() {
        return info;
    }

    /**
     * 回调信息
     *
     * @return PayRequest attach
     */
    public JSONObject getAttach() {
        return attach;
    }

    /**
     * 设置结果
     *
     * @param code   结果码
     * @param info   详情
     * @param attach 附加信息
     */
    public void setResult(int code, String info, JSONObject attach) {
        this.code = code;
        this.info = info == null ? "" : info;
        this.attach = attach == null ? new JSONObject() : attach;
    }
}
