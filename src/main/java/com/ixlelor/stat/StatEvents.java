package com.ixlelor.stat;

/**
 * 数据统计记录
 */
public class StatEvents {
    /**
     * 基础api初始化
     */
    public static final String START_INIT_SDK = "FqlPaySDK.start_init_sdk";
    /**
     * 风险初始化失败
     */
    public static final String ANTI_SCENE_FAIL = "FqlPaySDK.anti_scene_fail";
    /**
     * 开始支付
     */
    public static final String START_PAY = "FqlPaySDK.start_pay";
    /**
     * 支付结果回调
     */
    public static final String END_PAY = "FqlPaySDK.end_pay";
    /**
     * 证照识别
     */
    public static final String ID_CARD_OCR = "FqlPaySDK.id_card_ocr";
    /**
     * 活体认证
     */
    public static final String FACE_LIVE = "FqlPaySDK.face_live";
}
