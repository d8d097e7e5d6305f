package com.meizu.mznfcpay.buscard.job.se;

import com.google.gson.JsonObject;

/**
 * One applet management request to the TSM for a transit card, built field by field: the category
 * is the operation (sent as operation and action type), the aid the applet instance (sent as
 * instance and target). Fields left unset are not sent.
 */
public class AppletManageBuilder {
    private String category;
    private String aid;
    private String token;
    private String spOrderNumber;
    private String appCode;
    private String extraInfo;
    /**
     * Boxed types keep "unset" (null, not sent) apart from an explicit 0, which is sent.
     */
    private Integer enable;
    private Long orderAmount;

    public static AppletManageBuilder create() {
        return new AppletManageBuilder();
    }

    public AppletManageBuilder category(String category) {
        this.category = category;
        return this;
    }

    public AppletManageBuilder aid(String aid) {
        this.aid = aid;
        return this;
    }

    /** The account token the TSM knows the user by. */
    public AppletManageBuilder token(String token) {
        this.token = token;
        return this;
    }

    public AppletManageBuilder spOrderNumber(String spOrderNumber) {
        this.spOrderNumber = spOrderNumber;
        return this;
    }

    public AppletManageBuilder appCode(String appCode) {
        this.appCode = appCode;
        return this;
    }

    public AppletManageBuilder extraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /** 1 switches the function on, 0 off. */
    public AppletManageBuilder enable(int enable) {
        this.enable = enable;
        return this;
    }

    /** Amount of the order in cents. */
    public AppletManageBuilder orderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
        return this;
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        // aid and category are written even when never set, unlike the optional fields below.
        json.addProperty("target_id", aid);
        json.addProperty("instance_id", aid);
        json.addProperty("action_type", category);
        json.addProperty("operation", category);
        if (token != null) {
            json.addProperty("account_id", token);
        }
        if (spOrderNumber != null) {
            json.addProperty("sp_order_no", spOrderNumber);
        }
        // An empty app code is left out like an unset one. The other string fields are sent even
        // when empty.
        if (appCode != null && appCode.length() > 0) {
            json.addProperty("app_code", appCode);
        }
        if (extraInfo != null) {
            json.addProperty("extra_info", extraInfo);
        }
        // enable 0 is still sent; only an unset value is left out.
        if (enable != null) {
            json.addProperty("enable", enable);
        }
        if (orderAmount != null) {
            json.addProperty("order_amount", orderAmount);
        }
        return json.toString();
    }
}
