/*
 * Runs a face-liveness check for the web page. execute reads callBackName, scene, sourceId and
 * bizType from the JSON tag and rejects the call if any of the last three is empty. Otherwise it
 * starts SafeCenterFaceHelper on the main thread under a request code kept in requestCode2.
 * onActivityResult turns the helper's extras into a timestamp, or into a failure message and code.
 * sendResult maps that to a JSON reply, an error-log event and a stat report. A permission result
 * either starts the check again or reports the denial.
 */
package com.ixlelor.web.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixlelor.facerecognition.face.SafeCenterFaceHelper;
import com.ixlelor.fql_pay.R;
import com.ixlelor.stat.StatReporter;
import com.ixlelor.tools.CustomPermissionException;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.view.WebViewActionBase;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class FaceRecognitionEvent extends WebViewActionBase {
    private String callBackName = "";
    private String scene = "";
    private String sourceId = "";
    private String bizType = "";
    /**
     * Set only when the helper is launched; onActivityResult compares it to tell the helper's
     * result apart from others.
     */
    private short requestCode2;
    /**
     * Sent as recognizeMode in every reply; it is never reassigned in this class.
     */
    private String recognizeMode = FACE_TYPE;
    ///APP刷脸的类型
    public static final String FACE_TYPE = "face";
    /// 默认参数
    public static final String DEFAULT_PARAMS = "{" +
            "\"callBackName\":\"fqlCustomCallBack\"," +
            "\"scene\":\"4\"," +
            "\"sourceId\":\"O20170919516885000069\"," +
            "\"bizType\":\"30\"" +
            "}";

    public FaceRecognitionEvent(JsController controller) {
        super(controller, 35);
    }

    @Override
    public void execute() {
        try {
            if (!TextUtils.isEmpty(tag)) {
                JSONObject jsonObject = new JSONObject(tag);
                callBackName = jsonObject.optString("callBackName");
                scene = jsonObject.optString("scene");
                sourceId = jsonObject.optString("sourceId");
                bizType = jsonObject.optString("bizType");
            }

            // This check also covers an empty tag, because all three fields then stay "". Example:
            // a tag without bizType shows a toast and replies with errcode 90040000, which gives
            // retcode "10".
            if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(bizType)) {
                showShortToast("刷脸参数不能为空");

                sendResult(false, "", "", 90040000);

            } else {
                logH5Call();
            }

        } catch (Exception e) {
            ErrorLogger.reportException(90041017, e, 0);

            // A parse failure replies with errcode 90041017, which sendResult also maps to retcode
            // "10".
            sendResult(false, "", activity.getResources().getString(R.string.ixlelor_js_debug_json_error), 90041017);
        }
    }


    private void logH5Call() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The code is allocated inside the Runnable, so requestCode2 holds it before the
                // helper starts its activity.
                requestCode2 = allocRequestCode();

                SafeCenterFaceHelper helper = new SafeCenterFaceHelper();
                helper.startFaceLiveness(activity, scene, sourceId, bizType, requestCode2);
            }
        };

        runOnMainThread(runnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            logH5Call();
        } else {
            String msg = activity.getResources().getString(R.string.ixlelor_request_camera_permission);
            CustomPermissionException.gotoSystemSetting(activity, msg);

            ErrorLogger.reportEvent("face_recognition", "face_recognition_permission_deny");
            sendResult(false, "", "face_recognition_permission_deny", 90040000);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String requestTime = "";
        int failCode = 90002200;
        String msg = "";
        String failMsg;

        // For any other request code the defaults stay in place, but the success flag still comes
        // from resultCode alone.
        if (requestCode == requestCode2) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    requestTime = data.getStringExtra("time_stamp");

                } else {
                    failMsg = data.getStringExtra("fail_msg");
                    // If the helper gives no fail_code, the default 90002200 is used. This is the
                    // same code as a user cancel, so it maps to retcode "20".
                    failCode = data.getIntExtra("fail_code", 90002200);

                    msg = failMsg;
                }

            } else {
                // No intent data means a cancel. failCode stays 90002200, so a non-OK result gives
                // retcode "20", and an OK result still counts as success with an empty
                // requestTime.
                msg = "用户取消刷脸";
            }
        }
        sendResult(resultCode == Activity.RESULT_OK, requestTime, msg, failCode);
    }

    /**
     * On success it sends retcode "0" with requestTime, and on failure retmsg=dataMsg, errcode and
     * a bucketed retcode. Examples: 90041017 or 90040000 give "10", 90002200 gives "20", and any
     * other code, such as a helper fail_code, gives "30".
     */
    public void sendResult(boolean result, String requestTime, String dataMsg, int errCode) {
        JSONObject object = new JSONObject();

        try {
            if (result) {
                object.put("retmsg", "success");
                object.put("retcode", "0");
                object.put("requestTime", requestTime);
                object.put("recognizeMode", recognizeMode);

            } else {
                object.put("retmsg", dataMsg);
                object.put("errcode", errCode);
                object.put("recognizeMode", recognizeMode);

                if (errCode == 90041017 || errCode == 90040000) {
                    //参数错误
                    object.put("retcode", "10");
                } else if (errCode == 90002200) {
                    //用户取消刷脸
                    object.put("retcode", "20");
                } else {
                    object.put("retcode", "30");
                }
            }

        } catch (Exception e) {
            ErrorLogger.reportException(90040000, e, 0);
        }

        // handle runs even if a put threw, so the page gets whatever fields were added before the
        // error.
        handle(callBackName, object.toString());

        // Example event value on failure: "fail:" + the message + "[90002200]".
        ErrorLogger.reportEvent("face_recognition", result ? "face_recognition_all_success" : "fail:" + dataMsg + "[" + errCode + "]");


        LinkedHashMap<String, String> stringLinkedHashMap = new LinkedHashMap<>();
        String dataResult;

        if (result) {

            dataResult = "success";
            // On success the stat report's info field is cleared, so only failures carry a
            // message.
            dataMsg = "";
        } else {
            if (dataMsg != null && dataMsg.contains("")) {
                dataResult = "cancel";
            } else {
                dataResult = "fail";
            }
        }
        stringLinkedHashMap.put("status", dataResult);
        stringLinkedHashMap.put("info", dataMsg);

        StatReporter.reportWithParams("FqlPaySDK.face_live", stringLinkedHashMap);
    }
}
