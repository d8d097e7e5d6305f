/*
 * Runs a camera code scanner and hands each scanned text to a payment flow. The scanner view
 * reports results, ambient light changes and camera errors through callbacks, which switch to the
 * UI thread before touching views. A scanned text is sent to a redirect service on a private
 * worker thread. The response comes back with a freshly written QR image and picks a payment
 * handler by its action; when the response is invalid, a default model built from the text is used
 * instead. Scanning runs between onStart and onStop, the worker thread lives from onCreate to
 * onDestroy, and several failure paths restart scanning.
 */
package com.meizu.mznfcpay.cardlist;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.cardlist.model.ScanRedirectModel;
import com.meizu.mznfcpay.alipay.AlipayHandler;
import com.meizu.mznfcpay.wechat.WechatHandler;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.dialog.NetworkErrorDialog;
import com.meizu.mznfcpay.network.MzServerRequest;
import com.meizu.mznfcpay.network.ServerResult;
import com.meizu.mznfcpay.qrpay.FileWriter;
import com.meizu.mznfcpay.qrpay.PaymentFactory;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.base.BaseFragment;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;
import com.meizu.mznfcpay.zxinglib.QrCodeEncoder;
import com.meizu.mznfcpay.zxinglib.ZXingView;
import com.meizu.mznfcpay.zxinglib.view.ScanDelegate;
import com.meizu.mznfcpay.zxinglib.view.ScanResult2;
import com.mzpay.log.MzPayLog;
import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 扫码
 */
public class ScanCodeFragment extends BaseFragment implements View.OnClickListener, ScanDelegate.Callback {
    private ZXingView zxingView;
    private View closeView;
    private View flashLightView;
    private View flashLightLayout;
    private TextView flashLightHint;
    /**
     * Non-null only while a delayed hide of the flash layout is pending; hideFlashLayout leaves
     * the layout visible while it is set, and showFlashLayout cancels it.
     */
    private Runnable flashRunnable;
    private ScreenOffStatusManager screenOffManager;
    private View resultView;
    /**
     * Starts at 1 and retries go on while it is below 3, so with permission granted a camera that
     * keeps failing is retried twice (1 to 2, then 2 to 3) and the third error gives up.
     */
    private int openCameraRetryCount = 1;
    /**
     * Background thread for the redirect lookup and the QR file writing; started in onCreate and
     * quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler workerHandler;

    /**
     * Sets an empty argument bundle, so getArguments() is non-null for fragments built here.
     */
    public static ScanCodeFragment newInstance() {
        ScanCodeFragment fragment = new ScanCodeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
        }
        // Clears every action bar display flag while this page is shown, but only when a bar
        // exists and is visible.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.setDisplayOptions(0);
        }
        // The thread must be started before its looper is taken for workerHandler.
        handlerThread = new HandlerThread("ScanCodeFragment");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
        StatsTracker.getInstance().trackScanPageShown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context themeWrapper = com.meizu.flyme.sdk.ContextHelper.wrap(getActivity(), true, true);
        LayoutInflater localInflater = LayoutInflater.from(themeWrapper);
        View contentView = localInflater.inflate(R.layout.activity_qr_code_scan, container, false);
        zxingView = (ZXingView) contentView.findViewById(R.id.zxingview);
        // Registers this fragment as the scanner's target for results, ambient light changes and
        // camera errors.
        zxingView.setDelegate(this);
        closeView = contentView.findViewById(R.id.view_close);
        closeView.setOnClickListener(this);

        flashLightView = contentView.findViewById(R.id.view_flash_light);
        flashLightHint = (TextView) contentView.findViewById(R.id.view_flash_light_hint);
        flashLightLayout = contentView.findViewById(R.id.layout_flash_light);
        flashLightLayout.setOnClickListener(this);
        // The selected state of the flash icon is the record of whether the light is on;
        // stopScanning, showFlashLayout, hideFlashLayout and the click handler all read it.
        flashLightView.setSelected(false);

        resultView = contentView.findViewById(R.id.resultView);
        resultView.findViewById(R.id.result_close).setOnClickListener(this);
        resultView.findViewById(R.id.result_copy).setOnClickListener(this);
        resultView.findViewById(R.id.result_share).setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera and scanning run only while the fragment is started, paired with stopScanning
        // in onStop.
        startScanning();
    }

    @Override
    public void onStop() {
        stopScanning();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scanner view is destroyed and any pending flash-layout hide is removed before the
        // worker thread quits.
        releaseScanner();
        if (flashRunnable != null) {
            handler.removeCallbacks(flashRunnable);
        }
        if (screenOffManager != null) {
            screenOffManager.unregister();
            screenOffManager = null;
        }
        // quitSafely still delivers messages that are already due, so a queued redirect task may
        // finish after this; its result task then checks isReady and isDetached before using the
        // fragment.
        handlerThread.quitSafely();
    }

    private void startScanning() {
        zxingView.startCamera();
        zxingView.showScanRect();
        zxingView.startSpot();
        showHintRes(R.string.alipay_pay_code_scan_tip);
        // Syncs the flash icon with the real light state after the camera opens.
        flashLightView.setSelected(zxingView.isFlashlightOn());
    }

    /**
     * Turns the light off before stopping the camera and resets the icon and hint, so the UI does
     * not show the light as on after scanning resumes.
     */
    private void stopScanning() {
        //关闭闪光灯
        if (flashLightView.isSelected()) {
            zxingView.closeFlashlight();
            flashLightView.setSelected(false);
            flashLightHint.setText(R.string.scan_qr_code_flash_off_hint);
        }
        zxingView.stopCamera();
        zxingView.stopSpot();
        setHintText("");
    }

    private void releaseScanner() {
        zxingView.destroy();
    }

    @Override
    public void onScanResult(ScanResult2 scanResult) {
        Logger.tag("ScanCodeFragment").info("scan:" + scanResult.text + ", isQrCOde:" + scanResult.isQrCode);
        // Feedback plays before the readiness check, so it sounds even when the result is then
        // dropped.
        FeedbackUtils.playScanFeedback();
        if (!isReady()) {
            return;
        }
        // The callback may arrive off the UI thread, so the result is handled through
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleScanResult(scanResult);
            }
        });
    }

    @Override
    public void onAmbientDark() {
        if (!isReady()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFlashLayout();
            }
        });
    }

    @Override
    public void onAmbientBright() {
        if (!isReady()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideFlashLayout();
            }
        });
    }

    /**
     * Acts only when the light is off: a pending delayed hide is cancelled so the layout stays
     * visible while the surroundings are dark, and the hint switches to the toggle prompt.
     */
    private void showFlashLayout() {
        //如果闪光灯没打开，显示闪光灯布局
        if (!flashLightView.isSelected()) {
            if (flashRunnable != null) {
                handler.removeCallbacks(flashRunnable);
                flashRunnable = null;
            }
            flashLightLayout.setVisibility(View.VISIBLE);
            flashLightHint.setText(R.string.scan_qr_code_flash_toggle_hint);
        }
    }

    /**
     * A pending flashRunnable means the layout is already scheduled to hide after the light was
     * switched off, so the hide is left to that runnable.
     */
    private void hideFlashLayout() {
        //如果闪光灯没打开，并且flashRunnable没有被设置，隐藏闪光灯布局
        if (!flashLightView.isSelected() && flashRunnable == null) {
            flashLightLayout.setVisibility(View.GONE);
        }
    }

    private void handleScanResult(ScanResult2 scanResult) {
        if (scanResult.text != null) {
        }

        final String url = scanResult.text;
        // Any previous result panel is hidden before the new lookup starts.
        resultView.setVisibility(View.GONE);
        if (DeviceUtils.isNetworkAvailable(getContext())) {
            // the redirect lookup runs on the worker thread
            workerHandler.post(new ScanRedirectTask(scanResult.text, scanResult.isQrCode));
        } else {
            // Without a network the lookup is skipped, and cancelling the dialog restarts
            // scanning.
            NetworkErrorDialog.showWithCancelListener(getContext(), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    startScanning();
                }
            });
        }

        // In both branches the spot step is stopped and the success hint is shown. Scanning
        // resumes only through a later restart path, such as a dialog cancel, a failed write or a
        // result button.
        zxingView.stopSpot();
        showHintRes(R.string.alipay_pay_code_scan_success_tip);
    }

    private void showHintRes(int resid) {
        setHintText(getString(resid));
    }

    /**
     * The hint text goes to the scan box view; an empty string clears it.
     */
    private void setHintText(String text) {
        Logger.debug("setScanHintText = [" + text + "]");
        zxingView.getScanBoxView().setQRCodeTipText(text);
        zxingView.getScanBoxView().setIsBarcode(zxingView.getScanBoxView().getIsBarcode());
    }

    @Override
    public void onOpenCameraError() {
        Logger.debug("open camera error!, mOpenCameraRetryCount = [" + openCameraRetryCount + "]");
        if (!isReady()) {
            return;
        }
        //open camera error! may be no permission, retry it
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryOpenCamera();
            }
        });
    }

    private void retryOpenCamera() {
        // Without camera permission the system request is made with code 0, which
        // onRequestPermissionsResult matches. Otherwise the camera is restarted while the retry
        // budget lasts, and a retry that fails again comes back here through onOpenCameraError.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
        } else if (openCameraRetryCount < 3) {
            Logger.debug("retry open camera");
            startScanning();
            ++openCameraRetryCount;
        } else {
            Logger.debug("retry open camera but always error, will give up.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // Only a grant restarts scanning; a denial or an empty result array leaves the
                // camera off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanning();
                }
                return;
            }
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_close:
                getActivity().onBackPressed();
                break;
            case R.id.layout_flash_light:
                // Tapping the flash layout first cancels any pending hide, then toggles the light
                // based on the icon's selected state.
                if (flashRunnable != null) {
                    handler.removeCallbacks(flashRunnable);
                }
                if (flashLightView.isSelected()) {
                    zxingView.closeFlashlight();
                    flashLightView.setSelected(false);
                    flashLightHint.setText(R.string.scan_qr_code_flash_off_hint);
                    // hide the flash layout a moment after switching the light off
                    flashRunnable = new Runnable() {
                        @Override
                        public void run() {
                            flashRunnable = null;
                            flashLightLayout.setVisibility(View.GONE);
                        }
                    };
                    // After 2500 ms the layout hides and flashRunnable is cleared, which lets
                    // hideFlashLayout act again.
                    handler.postDelayed(flashRunnable, 2500L);
                } else {
                    flashLightHint.setText(R.string.scan_qr_code_flash_on_hint);
                    zxingView.openFlashlight();
                    flashLightView.setSelected(true);
                }
                break;
            // Closing the result panel resumes scanning.
            case R.id.result_close:
                resultView.setVisibility(View.GONE);
                startScanning();
                break;
            case R.id.result_copy:
                showCopiedToast();
                startScanning();
                break;
            case R.id.result_share:
                shareResult();
                break;
        }
    }

    private void showCopiedToast() {
        Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
    }

    private void shareResult() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setDataAndType(Uri.parse("XXXXX"), "text/plain");
        MapEncoder.startActivitySafely(getContext(), intent);
    }

    /**
     * Stops the camera, the spot step and the light without destroying the scanner view, so
     * startScanning can resume later.
     */
    public void onBackPressed() {
        stopScanning();
    }

    /**
     * Runs on the worker thread: it posts the scanned text to the redirect service and hands a
     * result task back through handler, together with the model and the QR image file.
     */
    private class ScanRedirectTask implements Runnable {
        private String uri;
        private boolean isQrCode;
        private File cacheDir;

        ScanRedirectTask(String uri, boolean isQrCode) {
            this.uri = uri;
            this.isQrCode = isQrCode;
            // The cache directory is read here, when handleScanResult builds the task on the UI
            // thread, so run() needs no context.
            this.cacheDir = getContext().getExternalCacheDir();
        }

        @Override
        public void run() {
            ServerResult result = new MzServerRequest("https://app-nfc.payvendor.example/unOauth/app/scanRedirect.do")
                    .addFormParam("uri", uri).parseAs(ScanRedirectModel.class);
            // An invalid server result falls back to ScanRedirectModel.getDefault built from the
            // scanned text, so a result task is posted in every case.
            if (result.isValid()) {
                handler.post(new ScanRedirectResultTask((ScanRedirectModel) result.getValue(),
                        createQrImageFile(), isQrCode));
            } else {
                handler.post(new ScanRedirectResultTask(ScanRedirectModel.getDefault(uri),
                        createQrImageFile(), isQrCode));
            }
        }

        private File createQrImageFile() {
            Bitmap bitmap = QrCodeEncoder.encodeQr(uri, 84);

            // The file name is fixed, so each scan overwrites the previous image in the external
            // cache directory.
            File file = new File(cacheDir, "scanImage");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                // A write failure is only printed; the file object is still returned, and the
                // result task receives it either way.
                e.printStackTrace();
            }
            return file;
        }
    }

    /**
     * Runs through handler after the lookup. It picks a payment handler for the model's action and
     * uri, then either shows an install prompt or starts the payment.
     */
    private class ScanRedirectResultTask implements Runnable {
        private ScanRedirectModel model;
        private File imageFile;
        private boolean isQrCode;

        ScanRedirectResultTask(ScanRedirectModel model, File imageFile, boolean isQrCode) {
            this.model = model;
            this.imageFile = imageFile;
            this.isQrCode = isQrCode;
        }

        @Override
        public void run() {
            // The fragment may have gone away while the lookup ran, so nothing is done unless it
            // is still ready and attached.
            if (!isReady() || isDetached()) {
                return;
            }
            StatsTracker.getInstance().trackScanAction(model.action);
            // PaymentFactory may return null, which leads to the first error message below.
            FileWriter writer = PaymentFactory.create(getActivity(), model.action, model.uri);
            String error = null;
            if (writer == null) {
                error = "请先安装微信";
            } else if (writer instanceof WechatHandler && !PaymentFactory.hasWechat(getContext())) {
                error = "请先安装微信";
            } else if (writer instanceof AlipayHandler && !PaymentFactory.hasAlipay(getContext())) {
                error = "请先安装支付宝";
            }
            MzPayLog.log("ScanCodeFragment", new String[]{"get Channel " + writer});
            // Every way out of the error dialog (the OK button, the cancel button or a back press)
            // restarts scanning; the hint is cleared while the dialog is up.
            if (error != null) {
                new AlertDialog.Builder(getContext())
                        .setMessage(error)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startScanning();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScanning();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startScanning();
                    }
                }).show();
                setHintText("");
            } else {
                // When the screen is locked, the keyguard is dismissed before any payment flow
                // starts.
                if (DeviceUtils.isScreenLocked(getContext().getApplicationContext())) {
                    ActivityUtils2.dismissKeyguard(getActivity());
                }
                // For AlipayHandler, the uri goes through an AlipayService scan call, and the
                // service is destroyed once its callback reports an outcome. Every other handler
                // receives the uri and the QR image file, and a failed write restarts scanning.
                if (writer instanceof AlipayHandler) {
                    final AlipayService alipayVerWapper = new AlipayService(getActivity(), 0);
                    alipayVerWapper.scanCode(new AlipayService.AlipayCallback() {
                        @Override
                        public void onResult(Outcome result) {
                            alipayVerWapper.destroy();
                        }
                    }, model.uri, isQrCode);
                } else {
                    if (!writer.writeFile(model.uri, imageFile, isQrCode)) {
                        startScanning();
                    }
                }
            }
        }
    }
}
