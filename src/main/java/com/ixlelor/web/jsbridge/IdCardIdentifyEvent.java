/*
 * Scans an identity card for the web page. execute parses callBackName and order_id from the tag,
 * and checkPermissionAndStart either launches CustomIDCardScanActivity or requests permissions
 * under a request code kept for the life of the instance. onActivityResult maps the scan
 * activity's result code to a retcode/errcode pair. sendResult sends the JSON reply, clears the
 * static image paths, optionally shows an alert and reports a stat. Image paths arrive through the
 * static setImages and appear in a reply only if set before that reply is sent.
 */
package com.ixlelor.web.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;

import com.ixlelor.facerecognition.face.CustomIDCardScanActivity;
import com.ixlelor.facerecognition.face.IDCardBean;
import com.ixlelor.fql_pay.R;
import com.ixlelor.stat.StatReporter;
import com.ixlelor.tools.PermissionUtils;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardIdentifyEvent extends WebViewActionBase {

    public static final String DEFAULT_PARAMS = "{\"order_id\":\"\",\"callBackName\":\"callBackMethod\"}";

    /**
     * Error codes sent as errcode. All but ERR_CAMERA_PERMISSION are also compared against the
     * scan activity's resultCode in onActivityResult.
     */
    public static final int ERR_CAMERA_PERMISSION = 90003501;
    public static final int ERR_CAMERA_OPEN = 90003502;
    public static final int ERR_SCAN_FAILED = 90003503;
    public static final int ERR_SCAN_CANCELLED = 90003504;
    public static final int ERR_SCAN_TIMEOUT = 90003505;
    public static final int ERR_SCAN_CHECK = 90003506;

    private static final String LOG_TAG = "StartIDCardIdentifyEvent";
    /**
     * Static, so they are shared by every instance; setImages fills them and each sendResult
     * clears them.
     */
    private static String frontImage;
    private static String backImage;

    private volatile String callBackName;
    private volatile String orderId;
    private volatile short scanRequestCode = 0;
    private volatile short permissionRequestCode = 0;

    public IdCardIdentifyEvent(JsController controller) {
        super(controller, 60);
    }

    @Override
    public void execute() {
        // 读取前端传参
        try {
            // On a parse failure the exception is reported and the action returns without calling
            // the page.
            JSONObject object = new JSONObject(this.tag);
            this.callBackName = object.optString("callBackName");
            this.orderId = object.optString("order_id");
        } catch (JSONException e) {
            //参数异常
            ErrorLogger.reportException(90041017, e, 0);

            DebugDialog.getInstance().addLog(IdCardIdentifyEvent.LOG_TAG, e.getMessage() + "");

            return;
        }

        checkPermissionAndStart();
    }

    /**
     * 启动页面前检查手机权限
     */
    private void checkPermissionAndStart() {

        // 检查权限
        if (PermissionUtils.hasCameraPermission(this.activity)
                && PermissionUtils.hasStoragePermission(this.activity)) {
            startScanActivity();
        } else {
            // Allocated once and reused on later requests, so the comparison in
            // onRequestPermissionsResult still matches.
            if (permissionRequestCode == 0) {
                permissionRequestCode = allocRequestCode();
            }
            // 申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{},
                        permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{},
                        permissionRequestCode);
            }
        }
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored here.
        if(requestCode == permissionRequestCode){
            //前端申请权限
            for(int result : grantResults) {
                // A single denied entry fails the whole request with retcode 10 and
                // ERR_CAMERA_PERMISSION. An empty grantResults skips the loop and starts the scan.
                if(result == PackageManager.PERMISSION_DENIED) {
                    // 相机权限
                    String msg = this.activity.getString(R.string.ixlelor_request_camera_permission);
                    showPermissionDialog(msg);
                    sendResult(null, 10, IdCardIdentifyEvent.ERR_CAMERA_PERMISSION, "", false);
                    ErrorLogger.reportEvent("IDCardIdentify","IDCardIdentify_Camera_OpenFail");
                    return;
                }
            }
            startScanActivity();
        }
    }


    /**
     * 启动身份证扫描界面
     */
    private void startScanActivity() {
        // A fresh code for each launch; onActivityResult accepts success data only under this
        // code.
        this.scanRequestCode = allocRequestCode();       //申请编号
        Intent intent = new Intent(this.activity, CustomIDCardScanActivity.class);
        intent.putExtra("order_id", this.orderId);
        intent.putExtra("from_js", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        this.activity.startActivityForResult(intent, this.scanRequestCode);     //发起扫描界面
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理扫描的结果
        if (requestCode == this.scanRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            //处理扫描信息
            IDCardBean cardInfo = data.getParcelableExtra("id_card_item");
            // A null card object is reported as retcode 10 with ERR_SCAN_CHECK, and needToast
            // shows an alert.
            if (cardInfo == null) {
                // 二次检查未通过
                sendResult(null, 10, IdCardIdentifyEvent.ERR_SCAN_CHECK, "", true);

            } else {
                // retCode 0 makes sendResult read name and citizenId from cardInfo, so cardInfo
                // must be non-null here.
                sendResult(cardInfo, 0, 0, "", false);
            }

        } else if (resultCode ==  Activity.RESULT_CANCELED) {
            //手动退出
            sendResult(null, 2, 0, "cancel", false);

        } else if (resultCode == IdCardIdentifyEvent.ERR_SCAN_CANCELLED ||
                resultCode == IdCardIdentifyEvent.ERR_SCAN_TIMEOUT) {
            //超时没识别到
            sendResult(null, 20, resultCode, "", false);

        } else if (resultCode == IdCardIdentifyEvent.ERR_SCAN_CHECK){
            //识别了，但是反馈信息不完整
            //认为是失败的
            sendResult(null, 30, resultCode, "", false);

        } else if (resultCode == IdCardIdentifyEvent.ERR_CAMERA_OPEN) {
            //相机打开失败
            sendResult(null, 10, resultCode, "相机打开失败", false);

        } else if (resultCode == IdCardIdentifyEvent.ERR_SCAN_FAILED) {
            // 扫描失败
            sendResult(null, 10, resultCode, "", false);

        } else {    // 未知情况
            // Any unmatched result lands here, including RESULT_OK under another request code or
            // with null data. Example: resultCode -1 gives errcode "-1" and an alert.
            sendResult(null, 10, resultCode, "", true);
        }
    }

    /**
     * Example: sendResult(null, 20, 90003505, "", false) sends
     * {"retcode":"20","retmsg":"","errcode":"90003505"}. With retCode 2, errcode is left out.
     */
    private void sendResult(IDCardBean cardInfo, int retCode, int errCode, String retMsg, boolean needToast) {
        JSONObject object = new JSONObject();
        try {
            if (retCode == 0) {
                object.put("retcode", "0");
                object.put("retmsg", "success");
                object.put("idcard_name", cardInfo.name);
                object.put("idcard_num", cardInfo.citizenId);
                if (IdCardIdentifyEvent.frontImage != null) {
                    object.put("img_front", IdCardIdentifyEvent.frontImage);
                }
                if (IdCardIdentifyEvent.backImage != null) {
                    object.put("img_back", IdCardIdentifyEvent.backImage);
                }
            } else {
                object.put("retcode", "" + retCode);
                object.put("retmsg", retMsg);
                if (retCode != 2) {
                    object.put("errcode", "" + errCode);
                }
            }
        } catch (Exception e) {
            DebugDialog.getInstance().addLog(IdCardIdentifyEvent.LOG_TAG, "返回前端的json，构建异常\n" + e.getMessage());
        }
        // The reply is sent even if building the JSON failed part way, carrying whatever fields
        // were added.
        handle(this.callBackName, object.toString());
        // Clears the static image paths after every reply, so a later scan cannot send stale
        // images.
        IdCardIdentifyEvent.logH5Call();

        if (needToast) {
            // Example alert text: "[10][90003506]" after an empty message.
            showAlert("" + retMsg + "[" + retCode + "][" + errCode + "]");
        }

        LinkedHashMap<String, String> stringLinkedHashMap = new LinkedHashMap<>();
        String retString = "";

        // retCode 0 gives status "success" and 2 gives "cancel", both with empty info; any other
        // code gives "fail" with the message.
        if (retCode == 0) {
            retString = "success";
            retMsg = "";
        }
        else if (retCode == 2) {
            retString = "cancel";
            retMsg = "";
        }
        else {
            retString = "fail";
        }

        stringLinkedHashMap.put("status", retString);
        stringLinkedHashMap.put("info", retMsg);
        StatReporter.reportWithParams("FqlPaySDK.id_card_ocr", stringLinkedHashMap);
    }


    /**
     * 保存图片
     */
    public static void setImages(String path1, String path2) {
        // Stores the image paths for the next success reply.
        IdCardIdentifyEvent.frontImage = path1;
        IdCardIdentifyEvent.backImage = path2;
    }

    /**
     * Despite the name, this only clears both static image paths.
     */
    public static void logH5Call() {
        IdCardIdentifyEvent.frontImage = null;
        IdCardIdentifyEvent.backImage = null;
    }
}
