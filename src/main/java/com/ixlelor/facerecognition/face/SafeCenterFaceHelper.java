/*
 * Gates entry to CustomLivenessActivity behind camera and storage permissions and a
 * network-fetched liveness license. startFaceLiveness requests missing permissions with the given
 * request code and stops there. Otherwise authorizeAndStart fetches the license on a pool thread
 * and, back on the UI thread, either starts the activity for result or shows a retry dialog. The
 * same scene, source id, biz type and request code pass through every step, so a retry relaunches
 * the same session.
 */
package com.ixlelor.facerecognition.face;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.tools.ContextUtils;
import com.ixlelor.tools.PermissionUtils;
import com.ixlelor.tools.ThreadPoolUtils;
import com.ixlelor.tools.ToastUtil;
import com.ixlelor.view.CustomAlertDialog;
import com.megvii.licensemanager.Manager;
import com.megvii.liveness.util.ConUtil;
import com.megvii.livenessdetection.LivenessLicenseManager;

public class SafeCenterFaceHelper {
    public static final String SCENE_KEY = "safe_center_face_scene";
    public static final String SOURCE_ID_KEY = "safe_center_sourceId";
    public static final String BIZ_TYPE_KEY = "safe_center_BizType";

    public static final String CODE_4 = "4";
    public static final String CODE_9 = "9";

    public void startFaceLiveness(Activity activity, String scene, String sourceId, String bizType, int requestCode){
        if(PermissionUtils.hasCameraPermission(activity) && PermissionUtils.hasStoragePermission(activity)){
            authorizeAndStart(activity,scene,sourceId,bizType, requestCode);
        }else{
            // Nothing here resumes after the grant, so the caller must call startFaceLiveness
            // again once permissions arrive.
            PermissionUtils.requestPermissions(activity,requestCode);
        }
    }

    private void authorizeAndStart(final Activity activity, final String scene, final String sourceId, final String bizType, final int requestCode){
        if (ContextUtils.isContextInvalid(activity)){//context无效时直接返回
            return;
        }
        ToastUtil.showToast(activity,"正在联网授权中...", Toast.LENGTH_LONG);
        // The license fetch runs on a pool thread to keep the network call off the UI thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final Manager manager = new Manager(activity);
                LivenessLicenseManager livenessLicenseManager = new LivenessLicenseManager(activity);
                manager.registerLicenseManager(livenessLicenseManager);
                try{
                    manager.takeLicenseFromNetwork(ConUtil.getUUIDString(activity));
                }catch (Exception e){
                    // A failed fetch is only reported, with code 90040000. The cached-license
                    // check below still decides, so an earlier cached license can still pass.
                    ErrorReporter.getInstance().reportThrowable(90040000, e, 0);
                }
                final long checkCachedLicense = livenessLicenseManager.checkCachedLicense();
                // The activity may have finished during the network wait. Returning here skips
                // both the toast dismissal and the launch.
                if (ContextUtils.isContextInvalid(activity)){
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.dismiss();
                        // A status above zero counts as a valid license.
                        if (checkCachedLicense > 0) {
                            Intent intent = new Intent(activity, CustomLivenessActivity.class);
                            // These keys must match those read in
                            // CustomLivenessActivity.initScene.
                            intent.putExtra("face_identification_scene", scene);
                            intent.putExtra("face_identification_source_id", sourceId);
                            intent.putExtra("face_identification_biz_type", bizType);
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            showAuthorizationFailedDialog(activity, scene, sourceId, bizType, requestCode);
                        }
                    }
                });

            }
        });
    }

    private void showAuthorizationFailedDialog(final Activity activity, final String scene, final String sourceId, final String bizType, final int requestCode) {
        if (ContextUtils.isContextInvalid(activity)){//context无效时直接返回
            return;
        }
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setMessage("授权失败，请核准手机系统时间，并确保网络畅通！");
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A retry repeats the whole authorization, including the toast and the network
                // fetch, and can show this dialog again on another failure.
                authorizeAndStart(activity,scene,sourceId,bizType, requestCode);
            }

        });

        // No listener is set on cancel, so nothing is launched.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
