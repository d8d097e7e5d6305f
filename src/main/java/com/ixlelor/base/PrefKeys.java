package com.ixlelor.base;

/**
 * 键名常量
 * 统一管理键名及相关常量。
 */
public class PrefKeys {

    /** URL */
    public static final String URL_KEY = "url";
    /** 关闭历史记录 */
    public static final String CLOSE_HISTORY_KEY = "close_history";
    /** 最大透明度 */
    public static final int MAX_ALPHA = 255;

    // ========== 键名 ==========

    /** 选中的城市名称 */
    public static final String CHOOSE_CITY_NAME_KEY = "choose_city_name";

    /** 城市经度 */
    public static final String CITY_LONGITUDE_KEY = "city_longitude";

    /** 城市纬度 */
    public static final String CITY_LATITUDE_KEY = "city_latitude";

    /** LBS更新时间 */
    public static final String LBS_UPDATE_TIME_KEY = "lbs_update_time";

    /** 是否需要过滤 */
    public static final String IS_FILTRATE_KEY = "is_filtrate";

    /** 人脸识别场景 */
    public static final String FACE_SCENE_KEY = "face_identification_scene";

    /** 人脸识别源ID */
    public static final String FACE_SOURCE_ID_KEY = "face_identification_source_id";

    /** 人脸识别业务类型 */
    public static final String FACE_BIZ_TYPE_KEY = "face_identification_biz_type";

    /** 人脸识别类型 */
    public static final String FACE_TYPE_KEY = "face_identification_type";

    /** 存储的IMEI */
    public static final String STORE_IMEI_KEY = "store_imei";

    /** 存储的设备指纹 */
    public static final String STORE_DEVICE_FINGERPRINT_KEY = "store_device_fingerprint";

    /** 身份证卡片 */
    public static final String ID_CARD_ITEM_KEY = "id_card_item";

    /** 防刷数据JSON缓存键 */
    public static final String ANTI_SCENE_JSON_KEY = "anti_scene_json";
}
