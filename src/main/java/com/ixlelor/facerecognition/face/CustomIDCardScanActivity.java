/*
 * Runs a two-step ID card capture screen: it checks a license, initialises a quality-assessment
 * detector, opens the back camera onto a TextureView and passes preview frames to a worker thread.
 * The worker crops each frame to the on-screen indicator and scores it. The first frame that
 * passes is JPEG-encoded at two quality levels. The front side is stored and the user is asked to
 * flip the card. After the back side passes, both high-quality images are uploaded and the
 * response becomes the activity result. The UI thread, the camera callback and the worker share
 * state through volatile flags. All dialogs and toasts go through a main-looper handler.
 */
package com.ixlelor.facerecognition.face;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelor.base.SdkLogger;
import com.ixlelor.base.baseActivity.ActivityStack;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.fql_pay.R;
import com.ixlelor.image.BitmapUtil;
import com.ixlelor.net.NetRequest;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.RequestSubmitter;
import com.ixlelor.net.ResponseCallback;
import com.ixlelor.tools.AppSettingsOpener;
import com.ixlelor.tools.Base64Util;
import com.ixlelor.tools.ContextUtils;
import com.ixlelor.tools.ToastUtil;
import com.ixlelor.view.CustomAlertDialog;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.jsbridge.IdCardIdentifyEvent;
import com.megvii.idcard.util.RotateUtil;
import com.megvii.idcard.util.Util;
import com.megvii.idcard.view.IDCardIndicator;
import com.megvii.idcardquality.IDCardQualityAssessment;
import com.megvii.idcardquality.IDCardQualityResult;
import com.megvii.idcardquality.bean.IDCardAttr;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 自定义身份证扫描界面
 */

public class CustomIDCardScanActivity extends Activity implements Camera.PreviewCallback,
        TextureView.SurfaceTextureListener {
    private static final String LOG_TAG = CustomIDCardScanActivity.class.getSimpleName();

    /**
     * Chosen in openCamera and read by the worker thread, so it must be set before the first
     * preview frame arrives; the worker reads it without a null check.
     */
    private Camera.Size previewSize = null;


    /**
     * Created lazily by the first preview frame and cleared by releaseFrameThread, so each camera
     * session gets a fresh worker.
     */
    private volatile FrameScanThread frameThread = null;
    /**
     * True while the front side is being scanned; the front-done dialog sets it to false, and an
     * upload error sets it back to true.
     */
    private volatile boolean frontSide = true;
    /**
     * Nothing shown here sets this to true. When it is true, openCamera swaps the texture size and
     * sets a display rotation, and the worker rotates each frame before assessing it.
     */
    private volatile boolean landscape = false;
    /**
     * The camera opens only when surfaceReady, sdkInitialized and !cameraOpened all hold; see
     * startCameraIfReady.
     */
    private volatile boolean surfaceReady = false;
    private volatile boolean sdkInitialized = false;
    /**
     * Set before the camera actually opens, and cleared only in releaseCamera, so repeated calls
     * to startCameraIfReady cannot open the camera twice.
     */
    private volatile boolean cameraOpened = false;

    private TextureView previewTexture;
    private IDCardIndicator indicator;
    private LinearLayout progressLayout;
    private TextView progressText;


    private Camera camera;
    private IDCardQualityAssessment qualityAssessment;

    private IDCardAttr.IDCardSide cardSide;
    private int displayOrientation;
    /**
     * Capacity is one, so it only ever holds the newest frame that is waiting for the worker.
     */
    private volatile LinkedBlockingDeque<byte[]> frameQueue;

    public static final String KEY_FROM_JS = "from_js";

    private String orderId = null;
    /**
     * The raw images are the quality-70 Base64 JPEGs that get uploaded. The JS images are
     * quality-25 copies that are handed to the JS bridge only when the activity was started with
     * KEY_FROM_JS.
     */
    private String frontRawImage = null;
    private String backRawImage = null;
    private String frontJsImage = null;
    private String backJsImage = null;
    private MessageHandler handler;
    private Dialog dialog;

    private boolean fromJs = false;
    private LicenseCheckThread faceAuthChecker;

    public static final String KEY_ORDER_ID = "order_id";
    public static final String ID_CARD_TYPE_CODE = "02";
    public static final String AUTH_SCHEME = "Basic";

    /**
     * Read from the extra "face_identification_type". A value of zero means the upload leaves the
     * type, type code and auth scheme empty.
     */
    private int identificationType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.idcardscan_layout);
        fromJs = getIntent().getBooleanExtra(KEY_FROM_JS, false);
        orderId = getIntent().getStringExtra(KEY_ORDER_ID);
        progressLayout = (LinearLayout) findViewById(R.id.mLlPbContainer);
        progressText = (TextView) findViewById(R.id.mTvPbDesc);
        indicator = (IDCardIndicator) findViewById(R.id.idcardscan_layout_indicator);
        previewTexture = (TextureView) findViewById(R.id.idcardscan_layout_surface);

        // The surface callback is one of the two events needed before the camera can open.
        previewTexture.setSurfaceTextureListener(this);

        handler = new MessageHandler();
        qualityAssessment = new IDCardQualityAssessment();

        identificationType = getIntExtraOr("face_identification_type", 0);

        // Tapping the preview switches to a one-shot auto focus, which replaces the continuous
        // mode set in openCamera.
        previewTexture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerAutoFocus();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ToastUtil.dismissDialog(dialog);
        setProgressVisible(true, "初始化中");
        // Posting defers detector setup until after onResume returns. It also means the setup runs
        // on the main looper, behind any messages already in the queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initDetector();
            }
        });
    }

    /**
     * Runs every time the screen resumes. Once the detector is initialised, later calls skip the
     * license check and go straight to updateCardSide, which reopens the camera.
     */
    private void initDetector() {
        if (sdkInitialized) {
            updateCardSide();
            return;
        }

        // A new checker starts only if there is none or the previous one has stopped, so repeated
        // resumes or retries do not run overlapping checks.
        if (null == faceAuthChecker || !faceAuthChecker.isRunning()) {
            faceAuthChecker = new LicenseCheckThread(new LicenseCheckThread.LicenseCallback() {
                @Override
                public void onLicenseValid() {
                    // The model is loaded only once. A later callback that arrives after a
                    // successful init just refreshes the card side.
                    if (!sdkInitialized) {
                        sdkInitialized = qualityAssessment.init(CustomIDCardScanActivity.this,
                                Util.readModel(CustomIDCardScanActivity.this));
                    }

                    if (!sdkInitialized) {
                        showInitFailure();
                    } else {
                        updateCardSide();
                    }
                }

                @Override
                public void onLicenseInvalid() {
                    // Clearing the flag keeps startCameraIfReady from opening the camera. It also
                    // makes the "retry" button run the full license check again.
                    sdkInitialized = false;
                    if (ContextUtils.isContextInvalid(CustomIDCardScanActivity.this)) {
                        return;
                    }

                    new CustomAlertDialog.Builder(CustomIDCardScanActivity.this)
                            .setMessage("授权失败，请核准手机系统时间，并确保网络畅通！")
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    initDetector();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                            )
                            .create().show();
                    // This result code is reported even if the user later retries successfully; a
                    // later setResult call replaces it.
                    setResult(90003504);
                    ErrorLogger.log("IDCardIdentify", "IDCardIdentify_SDK_AuthFail");
                }
            });
            faceAuthChecker.start();
        }
    }

    /**
     * This is reached when Camera.open or the camera setup throws. The dialog cannot be cancelled,
     * so the user must either open the app settings or close the screen.
     */
    private void showCameraPermissionError() {
        dialog = new CustomAlertDialog.Builder(this)
                .setMessage("\"相机\"和\"存储\"权限申请失败，请在设置中开启应用对其的使用权限")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AppSettingsOpener.open(CustomIDCardScanActivity.this);
                        } catch (Exception e) {
                            showToast("未知异常，无法跳转设置页面！");
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back and "cancel" both close the screen with no exit animation.
                        closeWithTransition();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            closeWithTransition();
                            return true;
                        }
                        return false;
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .create();
        dialog.show();
        setResult(90003502);
        ErrorLogger.log("IDCardIdentify", "IDCardIdentify_Camera_OpenFail");
    }

    /**
     * Hides the spinner before showing the dialog, because the dialog cannot be cancelled and is
     * the only way to leave the screen.
     */
    private void showInitFailure() {
        setProgressVisible(false, "");
        ToastUtil.dismissDialog(dialog);
        dialog = new CustomAlertDialog.Builder(this)
                .setMessage("检测器初始化失败")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            closeWithTransition();
                            return true;
                        }
                        return false;
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .create();
        dialog.show();
        setResult(90003505);
        ErrorLogger.log("IDCardIdentify", "IDCardIdentify_SDK_InitFail");
    }

    /**
     * Syncs the detector's target side and the overlay with frontSide. It is called after init,
     * after each dialog confirmation and on resume, so it also acts as the "restart scanning"
     * entry point.
     */
    private void updateCardSide() {
        cardSide = frontSide ? IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT
                : IDCardAttr.IDCardSide.IDCARD_SIDE_BACK;
        indicator.setCardSideAndOrientation(landscape, cardSide);
        indicator.invalidate();
        startCameraIfReady();
    }

    /**
     * Synchronized so that the surface callback and the init path cannot both pass the check at
     * the same time. Whichever of the two arrives last opens the camera.
     */
    private synchronized void startCameraIfReady() {
        setProgressVisible(false, "");
        if (cameraOpened || !surfaceReady || !sdkInitialized) {
            return;
        }

        cameraOpened = true;

        try {
            openCamera();
        } catch (Exception e) {
            // Clearing the reference keeps releaseCamera and triggerAutoFocus from touching a
            // half-opened camera.
            camera = null;
            showCameraPermissionError();
        }

    }

    private void openCamera() throws Exception {
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            throw new IllegalStateException("the camera open failed !");
        }

        indicator.setVisibility(View.VISIBLE);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        Camera.Parameters params = camera.getParameters();
        // The helper picks a preview size whose aspect ratio is close to the screen's.
        previewSize = Util.getNearestRatioSize(params, width, height);
        params.setPreviewSize(previewSize.width, previewSize.height);
        // Continuous-video focus is used only when the device lists it; otherwise the camera keeps
        // its default mode.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(params);

        // Fits the preview inside the screen while keeping its aspect ratio. For example, a
        // 1080x1920 screen with a 1920x1080 preview gives min(0.5625, 1.78) = 0.5625, so the
        // texture is 1080x607.
        float scale = Math.min(1.0f * width / previewSize.width,
                1.0f * height / previewSize.height);
        int textureWidth = (int) (previewSize.width * scale);
        int textureHeight = (int) (previewSize.height * scale);
        // In landscape the preview's width and height swap roles. With the same numbers, s =
        // 1080/1080 and s2 = 1920/1920 are both 1, so the texture is 1080x1920.
        if (landscape) {
            float s = 1.0f * width / previewSize.height;
            float s2 = 1.0f * height / previewSize.width;
            s = s < s2 ? s : s2;
            textureWidth = (int) (previewSize.height * s);
            textureHeight = (int) (previewSize.width * s);
        }

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(textureWidth, textureHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewTexture.setLayoutParams(layoutParams);
        // The overlay gets the same centred size as the texture, so its relative position maps
        // directly onto the frame coordinates that the worker uses.
        indicator.setLayoutParams(layoutParams);

        // The texture must already be available here; that is guaranteed because
        // startCameraIfReady requires surfaceReady.
        camera.setPreviewTexture(previewTexture.getSurfaceTexture());
        camera.setPreviewCallback(this);
        camera.startPreview();
        if (landscape) {
            displayOrientation = getDisplayRotation();
            camera.setDisplayOrientation(displayOrientation);
        }
    }

    /**
     * Runs for every preview frame. offer on the one-slot queue drops the new frame whenever the
     * worker has not yet taken the previous one, so slow assessment skips frames instead of piling
     * them up.
     */
    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        if (frameQueue == null) {
            frameQueue = new LinkedBlockingDeque<byte[]>(1);
        }
        frameQueue.offer(frame);
        if (frameThread == null) {
            frameThread = new FrameScanThread();
            frameThread.start();
        }
    }

    /**
     * The second readiness event; the camera opens here if the detector is already initialised.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surfaceReady = true;
        startCameraIfReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Only the flag is cleared; the camera itself is released in onPause or onDestroy.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.surfaceReady = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Failures are logged rather than shown, because a tap-to-focus that fails is not fatal to
     * scanning.
     */
    private void triggerAutoFocus() {
        try {
            if (null != camera) {
                this.camera.cancelAutoFocus();
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
                camera.autoFocus(null);
            }
        } catch (Exception e) {
            ErrorLogger.log(90002200, e, 0);
        }
    }

    private void setProgressVisible(boolean visible, String msg) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(msg);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so the worker thread and the network callback can trigger dialogs
     * and toasts safely through it. The message codes are instance fields, and senders read them
     * through the handler reference.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        final int MSG_TOAST = 1;
        final int MSG_RECOGNIZING = 2;
        final int MSG_ERROR = 3;
        final int MSG_FRONT_DONE = 4;

        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops any messages that arrive while the activity is closing, so no dialog is shown
            // on a finishing window.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_TOAST: {
                    String text = (String) msg.obj;
                    showToast(text);
                    break;
                }
                case MSG_RECOGNIZING: {
                    ToastUtil.cancelToast();
                    setProgressVisible(true, "正在识别");
                    break;
                }
                case MSG_ERROR: {
                    ToastUtil.cancelToast();
                    ToastUtil.dismissDialog(dialog);
                    Bundle bundle = msg.getData();
                    String content = null;
                    if (null != bundle) {
                        content = bundle.getString("content");
                    }
                    // A null or empty text from the sender falls back to the generic "scan failed,
                    // retry" text.
                    if (TextUtils.isEmpty(content)) {
                        content = "扫描失败，请重试";
                    }
                    dialog = new CustomAlertDialog.Builder(CustomIDCardScanActivity.this)
                            .setMessage(content)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming does not reset frontSide, so scanning resumes on
                                    // the same side. The upload error path sets it to true
                                    // beforehand, which makes the retry start from the front.
                                    updateCardSide();
                                }
                            })
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        closeWithTransition();
                                        return true;
                                    }
                                    return false;
                                }
                            })
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .create();
                    dialog.show();
                    break;
                }
                // The front image is already stored at this point. The camera is released and
                // restarts only when the user confirms.
                case MSG_FRONT_DONE: {
                    ToastUtil.cancelToast();
                    ToastUtil.dismissDialog(dialog);
                    dialog = new CustomAlertDialog.Builder(CustomIDCardScanActivity.this)
                            .setMessage("正面扫描完成，请继续扫描身份证反面")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Must be set before updateCardSide, which reads it to choose
                                    // the back side for the detector and the overlay.
                                    frontSide = false;
                                    updateCardSide();
                                }
                            })
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(false)
                            .create();
                    dialog.show();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Loops until a frame passes the quality check, the thread is stopped or interrupted, or the
     * activity finishes. Each loop takes a frame, crops it to the indicator and asks the detector
     * for a verdict.
     */
    private class FrameScanThread extends Thread {
        boolean stopped = false;
        /**
         * Starts at thread creation, so the first failure hint can appear only after one second of
         * scanning.
         */
        private long lastFailTime = System.currentTimeMillis();
        private IDCardQualityResult.IDCardFailedType lastFailType;
        private String lastFailMessage = "";

        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a frame arrives. Interrupting the thread from
                    // releaseFrameThread makes this throw, which ends the loop through the outer
                    // catch.
                    final byte[] frame = frameQueue.take();
                    if (frame == null || stopped || isFinishing()) {
                        return;
                    }

                    int width = previewSize.width;
                    int height = previewSize.height;

                    byte[] data = frame;
                    // The rotated frame has swapped dimensions, so width and height are swapped to
                    // match before the crop is computed.
                    if (landscape) {
                        data = RotateUtil.rotate(frame, width, height, displayOrientation);
                        width = previewSize.height;
                        height = previewSize.width;
                    }

                    // The indicator position is given as fractions of the view; multiplying by the
                    // frame size turns it into pixel coordinates for the crop rectangle.
                    RectF sr = indicator.getPosition();
                    Rect r = new Rect();
                    r.left = (int) (sr.left * width);
                    r.top = (int) (sr.top * height);
                    r.right = (int) (sr.right * width);
                    r.bottom = (int) (sr.bottom * height);

                    // Odd edges are moved inward, left and top up and right and bottom down, so
                    // every coordinate is even and the rectangle never grows. For example, left 63
                    // becomes 64 and right 577 becomes 576.
                    if (!isEvenNumber(r.left)) {
                        r.left = r.left + 1;
                    }

                    if (!isEvenNumber(r.top)) {
                        r.top = r.top + 1;
                    }

                    if (!isEvenNumber(r.right)) {
                        r.right = r.right - 1;
                    }

                    if (!isEvenNumber(r.bottom)) {
                        r.bottom = r.bottom - 1;
                    }

                    // A null result is ignored and the next frame is tried.
                    IDCardQualityResult result = qualityAssessment.getQuality(data, width, height, cardSide, r);
                    if (result != null) {
                        // 检测通过
                        if (result.isValid()) {
                            // Set before handing off so that the loop will not process another
                            // frame if control ever returns to it.
                            stopped = true;
                            handleQualityPass(result);
                            return;
                        } else {
                            // 检测不通过
                            reportFailure(result);
                        }
                    }
                }
            } catch (final Throwable tr) {
                // interrupted or failed: stop scanning
            }
        }

        /**
         * Rate-limits hints using only the first failure reason. A new reason is shown at most
         * once per second, and an unchanged reason is repeated every five seconds.
         */
        private void reportFailure(IDCardQualityResult result) {
            if (result.fails == null) {
                return;
            }

            IDCardQualityResult.IDCardFailedType type = result.fails.get(0);
            long time = System.currentTimeMillis();
            // For example, a new reason 0.4 s after the last toast is dropped, and lastFailType
            // stays the same, so the same reason is tried again on a later frame.
            if (type != lastFailType) {
                if (time - lastFailTime >= 1000) {
                    lastFailType = type;
                    lastFailMessage = Util.errorType2HumanStr(result.fails.get(0), cardSide);
                    lastFailTime = time;
                    sendToast(lastFailMessage);
                }
            } else {
                if (time - lastFailTime >= 5000) {
                    lastFailTime = time;
                    sendToast(lastFailMessage);
                }
            }
        }

        /**
         * Runs on the worker thread after a frame passes. It stops the camera, encodes the crop,
         * then either stores the front side or uploads both sides.
         */
        private void handleQualityPass(IDCardQualityResult result) {
            // The camera is stopped before the slow encoding step, so no more frames arrive while
            // it runs.
            releaseCamera();
            releaseFrameThread();
            // Shows the "recognising" spinner on the main thread; the result is then reported
            // through MSG_FRONT_DONE, MSG_ERROR or the network callback.
            handler.sendEmptyMessage(handler.MSG_RECOGNIZING);
            Bitmap croppedImage = result.croppedImageOfIDCard();
            if (croppedImage == null) {
                sendErrorMessage("图片截取失败，请重试");
                setResult(90003503);
                ErrorLogger.log("IDCardIdentify", "IDCardIdentify_IMG_EncodeFail");
                return;
            }

            String rawImg = null;
            try {
                // The quality-70 JPEG is the copy that is uploaded.
                byte[] rawImgByte = BitmapUtil.toJpegBytes(croppedImage, 70);

                rawImg = Base64Util.encode(rawImgByte);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(LOG_TAG, "process rawImg", e);
            }
            String jsImage = null;
            try {
                // The quality-25 JPEG is kept only for the JS bridge.
                byte[] jsImageByte = BitmapUtil.toJpegBytes(croppedImage, 25);

                jsImage = Base64Util.encode(jsImageByte);
            } catch (Exception e) {
                SdkLogger.errorWithThrowable(LOG_TAG, "process jsImage", e);
            }
            // Both encodings are done by this point, so the bitmap can be recycled.
            if (!croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
            // Both encodings must succeed. If either one fails, the error dialog's confirm rescans
            // the same side.
            if (TextUtils.isEmpty(rawImg) || TextUtils.isEmpty(jsImage)) {
                sendErrorMessage("图片编码失败，请重试");
                setResult(90003503);
                ErrorLogger.log("IDCardIdentify", "IDCardIdentify_IMG_EncodeFail");
            } else {
                // frontSide is still true after the front pass, because only the front-done dialog
                // flips it.
                if (frontSide) {
                    frontRawImage = rawImg;
                    frontJsImage = jsImage;
                    handler.sendEmptyMessage(handler.MSG_FRONT_DONE);
                } else {
                    backRawImage = rawImg;
                    backJsImage = jsImage;

                    String identificationTypeStr = "";
                    String typeCode = "";
                    String authScheme = "";
                    // The three optional fields are sent only when a non-zero type was passed in
                    // the intent. For example, type 3 sends "3", the ID card type code and the
                    // auth scheme, while 0 sends three empty strings.
                    if (identificationType != 0) {
                        identificationTypeStr = identificationType + "";
                        typeCode = ID_CARD_TYPE_CODE;
                        authScheme = AUTH_SCHEME;
                    }
                    // Only the high-quality front and back images are uploaded; the JS copies stay
                    // on the device.
                    UploadIDCardBean uploadIDCardBean = new UploadIDCardBean(frontRawImage, backRawImage, orderId, identificationTypeStr, typeCode, authScheme);
                    NetRequest<IDCardBean> request = new NetRequest<>(new ResponseCallback<IDCardBean>() {
                        @Override
                        public void onError(NetworkException e) {
                            setProgressVisible(false, "");
                            // Clearing the side and all four images makes any retry capture both
                            // sides again.
                            frontSide = true;
                            frontRawImage = null;
                            backRawImage = null;
                            frontJsImage = null;
                            backJsImage = null;
                            // The server message is shown directly only for this one error code.
                            // Other errors show a generic text with the error code if the HTTP
                            // response was OK, or with the HTTP response code if it was not.
                            if (e.getErrorCode() == 16194218) {
                                sendErrorMessage(e.getMessage());
                            } else if (e.isResponseCodeOk()) {
                                sendErrorMessage("扫描失败，请重试[" + e.getErrorCode() + "]");
                            } else {
                                sendErrorMessage("网络异常，请重试[" + e.getErrorResponseCode() + "]");
                            }
                            setResult(90003506);
                            ErrorLogger.log("IDCardIdentify", "IDCardIdentify_Server_IdentifyFail");
                        }

                        @Override
                        public void onSuccess(IDCardBean item) {

                            ToastUtil.cancelToast();
                            setProgressVisible(true, "识别成功");
                            // The low-quality images are handed to the JS bridge only when the
                            // screen was opened from JS.
                            if (fromJs) {
                                IdCardIdentifyEvent.setImages(frontJsImage, backJsImage);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("id_card_item", item);
                            setResult(Activity.RESULT_OK, intent);
                            ErrorLogger.log("IDCardIdentify", "IDCardIdentify_Server_IdentifySuccess");
                            finish();
                        }
                    }, uploadIDCardBean, IDCardBean.class);


                    // Sent asynchronously; the worker thread returns right after this call, and
                    // the outcome arrives through the callback.
                    RequestSubmitter.submit(request);
                }

            }
        }

        /**
         * Sends the text through the main-thread handler, because toasts and dialogs cannot be
         * shown from the worker thread.
         */
        private void sendToast(String message) {
            Message msg = handler.obtainMessage();
            msg.what = handler.MSG_TOAST;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        /**
         * The text travels in a Bundle under "content", which is the key MSG_ERROR reads back.
         */
        private void sendErrorMessage(String content) {
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            Message msg = handler.obtainMessage();
            msg.what = handler.MSG_ERROR;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns the default when the intent has no extras at all, as well as when the key is
     * missing.
     */
    private int getIntExtraOr(String key, int defaultValue) {
        return getIntent().getExtras() != null ? getIntent().getExtras().getInt(key, defaultValue) : defaultValue;
    }

    /**
     * Computes the camera display rotation from the sensor orientation and the screen rotation.
     * For example, a back sensor at 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0. A
     * front sensor at 270 with the screen at 90 gives (360 - 0) % 360 = 0.
     */
    public int getDisplayRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // 前置摄像头
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - ((degrees + info.orientation) % 360)) % 360;
        } else {
            // 后置摄像头
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Used to keep the crop rectangle's edges on even pixel coordinates.
     */
    public boolean isEvenNumber(int count) {
        return count % 2 == 0;
    }

    /**
     * Releases the camera and the worker on every pause. onResume then goes through initDetector
     * and updateCardSide to reopen them.
     */
    @Override
    public void onPause() {
        super.onPause();
        ToastUtil.dismissDialog(dialog);
        releaseCamera();
        releaseFrameThread();
        ToastUtil.cancelToast();
    }

    /**
     * The preview callback is removed first so that no more frames reach onPreviewFrame during
     * teardown. The finally block resets state even if release throws, so the camera can open
     * again later.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(LOG_TAG, "releaseCameraCarefully----->", e);
        } finally {
            camera = null;
            cameraOpened = false;
        }
    }

    /**
     * Clears the pending frame, then interrupts the worker so that its blocking take exits. The
     * reference is cleared so that the next preview frame starts a new worker.
     */
    private void releaseFrameThread() {
        try {
            if (frameQueue != null) {
                frameQueue.clear();
            }
            if (frameThread != null) {
                frameThread.interrupt();
                frameThread.join();
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(LOG_TAG, "releaseDecoderCarefully----->", e);
        } finally {
            frameThread = null;
        }
    }

    /**
     * Every exit path dismisses the open dialog and removes the activity from the shared activity
     * stack.
     */
    @Override
    public void finish() {
        ToastUtil.dismissDialog(dialog);
        ActivityStack.removeActivity(this);
        super.finish();
    }

    /**
     * Cancels the license check, drops queued handler messages, and then frees the camera, the
     * worker and the detector in that order. Errors during this teardown are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        try {
            if (null != faceAuthChecker) {
                faceAuthChecker.cancel();
            }

            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
            }
            releaseCamera();
            releaseFrameThread();
            if (qualityAssessment != null) {
                qualityAssessment.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The zero transition arguments turn off the closing animation.
     */
    public void closeWithTransition() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Shows the toast directly on the main thread; from any other thread it posts the toast to the
     * SDK's main handler.
     */
    private void showToast(final String msg) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ToastUtil.showToast(FqlPaySDK.getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            FqlPaySDK.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(FqlPaySDK.getContext(), msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
