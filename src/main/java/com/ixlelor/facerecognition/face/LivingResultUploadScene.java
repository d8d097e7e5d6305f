/*
 * Request body for uploading a liveness result, filled by CustomLivenessActivity.uploadResult.
 */
package com.ixlelor.facerecognition.face;

import com.ixlelor.net.bean.BaseRequest;

public class LivingResultUploadScene extends BaseRequest {

    /**
     * Every field starts as an empty string, so any value left unset remains empty rather than
     * null.
     */
    public String request_time = "";
    public String delta = "";
    public String image_best = "";
    public String image_env = "";
    public String image_action1 = "";
    public String image_action2 = "";
    public String image_action3 = "";
    public String scene = "";
    public String source_id = "";
    public String biz_type = "";

    public LivingResultUploadScene() {
        super("xin_face", "asyncallSdk");
    }
}
