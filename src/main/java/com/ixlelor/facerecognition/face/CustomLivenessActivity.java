/*
 * Runs one face liveness session and reports its outcome to the calling activity. Scene, source id
 * and biz type are read from intent extras at creation. When onDetected fires, uploadResult packs
 * the detector's delta and encoded images into a LivingResultUploadScene and submits it, and the
 * network callback then calls finishWithResult. Errors, upload failures and any pause before the
 * upload end the session with RESULT_CANCELED plus a message and code. Only a successful upload
 * returns RESULT_OK, together with the server's request time.
 */
package com.ixlelor.facerecognition.face;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixlelor.base.baseActivity.ActivityStack;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.net.NetRequest;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.RequestSubmitter;
import com.ixlelor.net.ResponseCallback;
import com.ixlelor.tools.ImageUtils;
import com.ixlelor.web.base.ErrorLogger;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;

import java.util.Iterator;
import java.util.Map;

/**
 * 活体检测的Activity
 */
@SuppressLint("Java  Def")
public class CustomLivenessActivity extends BaseFaceLivenessActivity  implements LivenessCallback {

    /**
     * Set only from a successful upload response, so every other result carries an empty
     * time_stamp.
     */
    private String timeStamp = "";

    private String scene = "";
    private String sourceId = "";
    private String bizType = "";

    /**
     * Set once the result upload starts; the upload callback then decides the result.
     */
    private boolean uploading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed again in both finish and onDestroy.
        ActivityStack.addActivity(this);
        initScene();
    }

    private void initScene() {
        // These keys must match the extras put by SafeCenterFaceHelper when it launches this
        // activity.
        scene = getIntentString("face_identification_scene");
        sourceId = getIntentString("face_identification_source_id");
        bizType = getIntentString("face_identification_biz_type");
        applyStartTransition(this);
    }

    /**
     * Any pause before the upload starts, including a dialog or the screen turning off, ends the
     * session as a user cancel. Leaving the screen cannot resume a half-done detection.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!uploading) {
            finishWithResult(false, "用户取消刷脸", 90002200);
        }
    }

    @Override
    public void onDetected(Detector detector) {
        uploadResult(detector);
    }

    @Override
    public void onError(int resultCode) {
        // resultCode is used as a string resource id, so it must name an existing string or
        // getString throws Resources.NotFoundException.
        String errMsg = getResources().getString(resultCode);
        // The tip always shows the fixed code: a message "X" is shown as "X[90002200]".
        showErrorTip(errMsg + "[" + "90002200" + "]");
        finishWithResult(false, errMsg, 90002200);
    }

    /**
     * 向后台上传结果
     *
     * @param detector 检测器
     */
    private void uploadResult(Detector detector) {
        ErrorLogger.logEvent("face_recognition","face_app_recognition_success");
        // Set before the request is sent, so a pause caused by the loading view or later no longer
        // cancels the session.
        uploading = true;
        loadingView.setVisibility(View.VISIBLE);
        String delta = "";
        String imageBest = "";
        String imageEnv = "";
        String imageAction1 = "";
        String imageAction2 = "";
        String imageAction3 = "";
        FaceIDDataStruct faceIDDataStruct = detector.getFaceIDDataStruct();
        if (faceIDDataStruct != null) {
            delta = faceIDDataStruct.delta;
            // Keys other than the five known image names are ignored, and any missing image stays
            // an empty string.
            if (faceIDDataStruct.images != null && faceIDDataStruct.images.size() > 0) {
                Iterator<Map.Entry<String, byte[]>> iter = faceIDDataStruct.images.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, byte[]> entry = iter.next();
                    String key = entry.getKey();
                    if ("image_best".equals(key)) {
                        imageBest = ImageUtils.encodeToString(entry.getValue());
                    } else if ("image_env".equals(key)) {
                        imageEnv = ImageUtils.encodeToString(entry.getValue());
                    } else if ("image_action1".equals(key)) {
                        imageAction1 = ImageUtils.encodeToString(entry.getValue());
                    } else if ("image_action2".equals(key)) {
                        imageAction2 = ImageUtils.encodeToString(entry.getValue());
                    } else if ("image_action3".equals(key)) {
                        imageAction3 = ImageUtils.encodeToString(entry.getValue());
                    }
                }
            }
        }

        // Whole seconds: 12345678 ms becomes 12345, sent as the string "12345".
        long currentTimeSeconds = System.currentTimeMillis() / 1000l;
        LivingResultUploadScene livingResultUploadScene = new LivingResultUploadScene();
        livingResultUploadScene.request_time = currentTimeSeconds + "";
        livingResultUploadScene.delta = delta;
        livingResultUploadScene.image_best = imageBest;
        livingResultUploadScene.image_env = imageEnv;
        livingResultUploadScene.image_action1 = imageAction1;
        livingResultUploadScene.image_action2 = imageAction2;
        livingResultUploadScene.image_action3 = imageAction3;
        livingResultUploadScene.scene = scene;
        livingResultUploadScene.biz_type = bizType;
        livingResultUploadScene.source_id = sourceId;

        RequestSubmitter.submit(new NetRequest<LivingResultUploadBean>(new ResponseCallback<LivingResultUploadBean>() {
            @Override
            public void onFailure(NetworkException baseException) {

                // The loading view is hidden before the tip is shown and the activity finishes.
                loadingView.setVisibility(View.GONE);
                showErrorTip(baseException.getMessage() + "[" + baseException.getErrorCode() + "]");

                finishWithResult(false, baseException.getMessage(), baseException.getErrorCode());

            }

            @Override
            public void onSuccess(LivingResultUploadBean livingResultUploadBean) {
                loadingView.setVisibility(View.GONE);
                // Stays empty if the response had result 0 but no result_rows.
                timeStamp = livingResultUploadBean.requestTime;
                finishWithResult(true, "", 0);
            }
        }, livingResultUploadScene, LivingResultUploadBean.class));

    }

    /**
     * The intent always carries time_stamp, fail_msg and fail_code. A success passes an empty
     * message and code 0.
     */
    private void finishWithResult(boolean result, String msg, int errCode) {
        Intent intent = new Intent();
        intent.putExtra("time_stamp", timeStamp);
        intent.putExtra("fail_msg", msg);
        intent.putExtra("fail_code", errCode);
        setResult(result ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void finish() {
        ActivityStack.removeActivity(this);
        super.finish();
        // The exit transition is applied after super.finish so it affects the closing animation.
        FqlPaySDK.applyFinishTransition(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
