/*
 * Serves an HTML file input inside the WebView. openChooser stores the WebView's ValueCallback,
 * prepares the capture file path, works out the accepted MIME types and whether an array result is
 * expected, then shows a two-row dialog. Row 0 picks from the gallery and row 1 captures with the
 * camera, switching to video intents when the first recognised accepted type is a video type. Each
 * launcher records chooserMode first, so onActivityResult and onRequestPermissionsResult know
 * which flow to finish or retry. deliverResult answers the callback with one Uri (or a one-element
 * array) and then clears it.
 */
package com.ixlelor.web.jsbridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.ixlelor.tools.ImagePickerUtil;
import com.ixlelor.tools.PermissionUtils;
import com.ixlelor.tools.ToastUtil;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Input Type="File"
 */

public class FileChooserEvent extends WebViewActionBase {
    /**
     * Values for chooserMode; 0, its initial value, means no flow has started.
     */
    private static final int MODE_CAMERA_IMAGE = 1;
    private static final int MODE_IMAGE_PICK = 2;
    private static final int MODE_FILE_PICK = 3;
    private static final int MODE_VIDEO_PICK = 4;
    private static final int MODE_VIDEO_CAPTURE = 5;

    /**
     * Accepted types are matched against these lists with exact string equality, so an entry must
     * match the accept string character for character.
     */
    private static final ArrayList<String> VIDEO_MIME_TYPES = new ArrayList<>(Arrays.asList("video/*", "video/mp4", " video/3gpp", "video/mpeg"));
    private static final ArrayList<String> IMAGE_MIME_TYPES  = new ArrayList<>(Arrays.asList("image/*","image/jpeg", "image/png", "image/gif"));

    /**
     * Non-null while the WebView is waiting for an answer; deliverResult does nothing once it is
     * null.
     */
    private ValueCallback valueCallback;
    private String[] acceptTypes;
    private String capturePath;
    private int chooserMode = 0;

    /**
     * When true, results are delivered as Uri[] instead of a single Uri.
     */
    private boolean acceptsMultiple = false;
    private boolean acceptsVideo = false;


    /**
     * Unlike the other actions, the caller chooses the action id here.
     */
    public FileChooserEvent(JsController controller, int actionId) {
        super(controller, actionId);
    }

    /**
     * Nothing runs here; the flow starts from openChooser, which receives the WebView callback.
     */
    @Override
    public void execute() {}

    public void openChooser(ValueCallback filePathCallback, String acceptType, WebChromeClient.FileChooserParams fileChooserParams) {
        // Without a callback there is nothing to answer, so no dialog is shown.
        if (filePathCallback == null) {
            return;
        }

        // 建立临时文件目录
        File path = new File(getCapturePath());
        // getCapturePath() also fixes the capturePath field. launchCamera and captureVideo read
        // that field directly, so this call must come before them.
        if (!path.getParentFile().exists()) {
            path.getParentFile().mkdirs();
        }

        DebugDialog.getInstance().addLog("", "");

        valueCallback = filePathCallback;

        configureAccept(acceptType, fileChooserParams);

        logH5Call();
    }

    private void configureAccept(String acceptType, WebChromeClient.FileChooserParams fileChooserParams) {
        if (!TextUtils.isEmpty(acceptType)) {
            // An explicit acceptType string wins, and acceptsMultiple stays false, so a single Uri
            // is delivered.
            acceptTypes = new String[]{acceptType};
        }
        else {
            // On Lollipop and later without an acceptType, the params' accept types are used and
            // results are wrapped as Uri[].
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                acceptsMultiple = true;

                if (fileChooserParams != null) {
                    acceptTypes = fileChooserParams.getAcceptTypes();
                }
            }
        }
    }

    private void deliverResult(Uri result) {
        if (valueCallback == null) {
            return;
        }

        if (result == null) {
            // Passing null tells the WebView the chooser closed with no file, so the input can be
            // used again.
            valueCallback.onReceiveValue(null);
            valueCallback = null;

        } else {
            try {
                if (acceptsMultiple) {
                    valueCallback.onReceiveValue(new Uri[]{result});

                } else {
                    valueCallback.onReceiveValue(result);
                }
                DebugDialog.getInstance().addLog("web input content", result + "");
            }
            catch (Exception e) {
                // If the callback rejects the value, for example because it is the wrong Uri
                // shape, it is answered with null so it is not left waiting.
                valueCallback.onReceiveValue(null);
                ErrorLogger.reportException(90040000, e, 0);
            }
            valueCallback = null;
        }
    }

    // 支持多选
    private void deliverResults(Uri[] results) {
        try {
            valueCallback.onReceiveValue(results);
        }
        catch (Exception e) {
            valueCallback.onReceiveValue(null);
            ErrorLogger.reportException(90040000, e, 0);

        }

        valueCallback = null;
    }


    private void logH5Call() {
        //判断是否是图片
        if (acceptTypes != null && acceptTypes.length > 0) {
            // The loop stops at the first recognised type. Example: ["image/png","video/mp4"]
            // keeps the image flows, ["video/mp4"] sets acceptsVideo, and an unlisted type such as
            // "application/pdf" leaves the image flows in place.
            for (String type : acceptTypes) {
                if (IMAGE_MIME_TYPES.contains(type)) {
                    break;
                }
                else if (VIDEO_MIME_TYPES.contains(type)) {
                    acceptsVideo = true;
                    break;
                }
            }
            showChooserDialog();
        }
        else {
           showChooserDialog();
        }
    }

    /**
     * Computed once per instance from the external cache directory, or the internal cache if that
     * is unavailable, plus the current time in milliseconds. The capture and onActivityResult
     * therefore use the same file.
     */
    private String getCapturePath() {
        if (capturePath == null) {
            File externalDataDir = getContext().getExternalCacheDir();

            File cameraDataDir = externalDataDir == null ? getContext().getCacheDir() : externalDataDir;

            capturePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis();
        }
        return capturePath;
    }

    private void showChooserDialog() {
        // If the activity is gone, no dialog is shown and the callback stays pending.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ToastUtil.createListDialog(activity, null, new String[]{"", ""}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 means pick and row 1 means capture; acceptsVideo decides whether the image
                // or the video variant runs.
                switch (which) {
                    case 0:
                        if (acceptsVideo) {
                            pickVideo();
                        } else {
                            pickImage();
                        }
                        break;

                    case 1:
                        if (acceptsVideo) {
                            captureVideo();
                        } else {
                            launchCamera();
                        }
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog answers the WebView with null.
                deliverResult((Uri)null);
            }
        }).show();
    }

    private void launchCamera() {
        // The mode is recorded before launching, so onActivityResult knows this result came from
        // the camera.
        chooserMode = MODE_CAMERA_IMAGE;
        ImagePickerUtil.captureImage(this.activity, capturePath, allocRequestCode(), allocRequestCode());
    }

    private void pickImage() {
        // The mode is set before the permission check, so a later grant in
        // onRequestPermissionsResult runs pickImage again.
        chooserMode = MODE_IMAGE_PICK;

        if (PermissionUtils.hasStoragePermission(activity)) {
            chooserMode = MODE_IMAGE_PICK;
            ImagePickerUtil.pickImage(this.activity, allocRequestCode(), allocRequestCode());

        } else {
            PermissionUtils.requestStoragePermission(activity, allocRequestCode());
        }
    }

    private void pickVideo() {
        chooserMode = MODE_VIDEO_PICK;

        if (PermissionUtils.hasStoragePermission(activity)) {
            Intent videoIntent = new Intent( Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            videoIntent.setType("video/*");
            // The picked video's content URI comes back in data.getData() in onActivityResult.
            activity.startActivityForResult(videoIntent, allocRequestCode());

        }
        else {
            PermissionUtils.requestStoragePermission(activity, allocRequestCode());
        }
    }

    private void captureVideo() {
        chooserMode = MODE_VIDEO_CAPTURE;
        // The toast shows on every call, including the rerun after a permission grant.
        showShortToast("拍摄视频文件较大，请在wifi环境下使用~");

        if (PermissionUtils.hasCameraPermission(activity) && PermissionUtils.hasStoragePermission(activity)) {

            Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            File file = new File(capturePath + "");
            // The video is written to capturePath. EXTRA_VIDEO_QUALITY 1 asks for high quality,
            // and EXTRA_DURATION_LIMIT caps recording at 30 seconds.
            videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImagePickerUtil.getUriForFile(activity, videoCaptureIntent, file));
            videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            videoCaptureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
            activity.startActivityForResult(videoCaptureIntent, allocRequestCode());

        }
        else {
            PermissionUtils.requestPermissions(activity, allocRequestCode());
        }
    }

    /**
     * requestCode is not checked; chooserMode alone decides how the result is delivered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri results = null;

        // Check that the response is a good one
        if (data != null && Activity.RESULT_OK == resultCode) {
            results = data.getData();
        }

        // Only a capture that went through leaves its file at the capture path; a cancel gives none.
        if (results == null && Activity.RESULT_OK == resultCode) {
            // A pick that returns OK with no data also falls through to this file Uri.
            results = Uri.fromFile(new File(getCapturePath()));
        }

        switch (chooserMode) {
            case MODE_CAMERA_IMAGE:
            {
                if (resultCode != Activity.RESULT_OK) {
                    results = null;
                }
                deliverResult(results);
                break;
            }

            case MODE_IMAGE_PICK:
                deliverResult(results);
                break;

            case MODE_VIDEO_PICK:
                deliverResult(results);
                break;

            case MODE_VIDEO_CAPTURE:
                deliverResult(results);
                break;

            // With chooserMode 0, no flow is active and nothing is delivered.
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial answers the callback with null. A grant reruns the flow recorded in
        // chooserMode.
        if (!PermissionUtils.isPermissionGranted(grantResults))
        {
            deliverResult(null);
        } else {
            switch (chooserMode) {
                case MODE_CAMERA_IMAGE:
                    launchCamera();
                    break;

                case MODE_IMAGE_PICK:
                   pickImage();
                    break;


                case MODE_VIDEO_PICK:
                    pickVideo();
                    break;

                case MODE_VIDEO_CAPTURE:
                    captureVideo();
                    break;
            }
        }
    }
}
