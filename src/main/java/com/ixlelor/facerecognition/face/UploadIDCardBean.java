/*
 * Request carrying the two ID card images plus the order id, OCR scene, biz type and source id for
 * the getOcrInfo call.
 */
package com.ixlelor.facerecognition.face;

import com.ixlelor.net.bean.BaseRequest;

public class UploadIDCardBean extends BaseRequest {

    public String imageFront;
    public String imageBack;
    public String orderId;
    public String ocrScene;
    public String sourceId;
    public String bizType;

    /**
     * bizType comes before sourceId in this parameter list, the reverse of the field order, so
     * callers must pass them in this order.
     */
    public UploadIDCardBean(String imageFront, String imageBack, String orderId,String ocrScene,String bizType,String sourceId) {
        super("xin_face", "getOcrInfo");
        this.imageFront = imageFront;
        this.imageBack = imageBack;
        this.orderId = orderId;
        this.ocrScene = ocrScene;
        this.bizType = bizType;
        this.sourceId = sourceId;

    }
}
