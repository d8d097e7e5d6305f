package snowball;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One applet management request to the TSM for a car key (issue, personalize, delete) or a
 * transit card (UWB switch, renewal, card read): the
 * category is the operation, the rest are the fields the TSM reads for that operation. Fields
 * left unset are not sent.
 */
public class AppletManageRequest {
    /**
     * A boxed type, so an unset category stays null. Gson leaves null fields out by default, and
     * so the key is never sent.
     */
    @SerializedName("bstp_category")
    private Integer bstpCategory;
    @SerializedName("operation")
    private String category;
    @SerializedName("action_type")
    private String actionType;
    @SerializedName("instance_id")
    private String instanceId;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("account_id")
    private String snbToken;
    @SerializedName("token")
    private String token;
    @SerializedName("vin")
    private String vin;
    @SerializedName("key_id")
    private String keyId;
    @SerializedName("model")
    private String model;
    @SerializedName("brand")
    private String brand;
    @SerializedName("key_name")
    private String keyName;
    @SerializedName("cplc")
    private String cplc;
    @SerializedName("oem_id")
    private String oemId;
    @SerializedName("car_name")
    private String carName;
    @SerializedName("business_id")
    private String businessId;
    @SerializedName("sign_data")
    private String signData;
    @SerializedName("extra_info")
    private String extraInfo;
    /**
     * Boxed for the same reason as the other flags: null means not set, so the key is left out
     * rather than sent as false.
     */
    @SerializedName("remote_revoke")
    private Boolean remoteRevoke;
    @SerializedName("delete_type")
    private String deleteType;
    @SerializedName("sp_order_no")
    private String spOrderNumber;
    @SerializedName("app_code")
    private String appCode;
    /**
     * Boxed, so 0 ("off") is sent only when setEnable was called, and an unset value is left out.
     */
    @SerializedName("enable")
    private Integer enable;
    /**
     * Boxed: an order amount of 0 is sent only when it was set, and an unset one is left out.
     */
    @SerializedName("order_amount")
    private Long orderAmount;

    /**
     * Each call gives a new, empty request. Every setter changes this same instance and returns
     * it, so a chain fills one object.
     */
    public static AppletManageRequest builder() {
        return new AppletManageRequest();
    }

    public AppletManageRequest setBstpCategory(int bstpCategory) {
        this.bstpCategory = bstpCategory;
        return this;
    }

    /** The operation; the TSM reads it both as operation and as action type. */
    public AppletManageRequest setCategory(String category) {
        this.category = category;
        // setCategory is the only writer of either field, so operation and action_type always
        // carry the same value.
        this.actionType = category;
        return this;
    }

    /** The applet instance; the TSM reads it both as instance and as target. */
    public AppletManageRequest setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        // setInstanceId is the only writer of these two fields, so they never differ.
        this.targetId = instanceId;
        return this;
    }

    public AppletManageRequest setSnbToken(String snbToken) {
        this.snbToken = snbToken;
        return this;
    }

    public AppletManageRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public AppletManageRequest setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public AppletManageRequest setKeyId(String keyId) {
        this.keyId = keyId;
        return this;
    }

    public AppletManageRequest setModel(String model) {
        this.model = model;
        return this;
    }

    public AppletManageRequest setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public AppletManageRequest setKeyName(String keyName) {
        this.keyName = keyName;
        return this;
    }

    public AppletManageRequest setCplc(String cplc) {
        this.cplc = cplc;
        return this;
    }

    public AppletManageRequest setOemId(String oemId) {
        this.oemId = oemId;
        return this;
    }

    public AppletManageRequest setCarName(String carName) {
        this.carName = carName;
        return this;
    }

    public AppletManageRequest setBusinessId(String businessId) {
        this.businessId = businessId;
        return this;
    }

    public AppletManageRequest setSignData(String signData) {
        this.signData = signData;
        return this;
    }

    public AppletManageRequest setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public AppletManageRequest setRemoteRevoke(boolean remoteRevoke) {
        this.remoteRevoke = remoteRevoke;
        return this;
    }

    /** Who asked for the key's delete (OWNER, REMOTE, ADMIN, DEVICE_CLEAN). */
    public AppletManageRequest setDeleteType(String deleteType) {
        this.deleteType = deleteType;
        return this;
    }

    /** The service provider's order the operation belongs to (transit cards). */
    public AppletManageRequest setSpOrderNumber(String spOrderNumber) {
        this.spOrderNumber = spOrderNumber;
        return this;
    }

    /** The operator's app code (transit cards); an empty one is not sent. */
    public AppletManageRequest setAppCode(String appCode) {
        // Both null and "" are stored as null, so an empty code drops the app_code key instead of
        // sending "".
        this.appCode = appCode != null && appCode.length() > 0 ? appCode : null;
        return this;
    }

    /** 1 switches the function on, 0 off. */
    public AppletManageRequest setEnable(int enable) {
        this.enable = enable;
        return this;
    }

    /** Amount of the order in cents. */
    public AppletManageRequest setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
        return this;
    }

    /**
     * Only fields that were set appear, under their serialized names. For example,
     * setCategory("x") alone gives {"operation":"x","action_type":"x"}.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
