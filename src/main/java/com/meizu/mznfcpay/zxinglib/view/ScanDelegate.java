/*
 * Holds a preview surface with a ScanBoxView over it and drives the back camera through the legacy
 * Camera API. The preview starts only once the camera is open and the surface exists, whichever of
 * the two comes second. Spotting arms a one-shot preview callback; a handler thread checks that
 * frame's brightness, rotates it and decodes it, and the main thread then either reports a found
 * code and stops spotting or requests the next frame. destroy is what ends the decode thread.
 */
package com.meizu.mznfcpay.zxinglib.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Camera scanner view: shows the back camera's preview under a scan frame and, while spotting,
 * hands preview frames (turned to portrait) to {@link #decodeBytes} on a worker thread until a code
 * is found. It also reports when the scene turns dark or bright again, so the page can offer the
 * flash light.
 */
@SuppressWarnings("deprecation")
public abstract class ScanDelegate extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface Callback {
        void onScanResult(ScanResult2 scanResult);

        void onAmbientDark();

        void onAmbientBright();

        void onOpenCameraError();
    }

    // average luma below this counts as dark
    private static final int DARK_THRESHOLD = 60;

    protected final ScanBoxView scanBoxView;
    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    private Callback delegate;
    private boolean surfaceReady;
    /**
     * Decides both whether a delivered frame gets decoded and whether a finished decode is still
     * wanted, so a result arriving after stopSpot is dropped.
     */
    private volatile boolean spotting;
    private boolean flashlightOn;
    /**
     * Null until the first frame is measured, so the first sample always reports dark or bright;
     * after that only changes are reported. It is read and written only on the decode thread.
     */
    private Boolean dark;

    public ScanDelegate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Decodes one portrait preview frame (Y plane first); null when no code is found.
     */
    public abstract ScanResult2 decodeBytes(byte[] data, int width, int height, boolean decodeOnlyScanRect);

    public void setDelegate(Callback delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none, so both a throw and a null end in onOpenCameraError.
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onOpenCameraError();
            }
            return;
        }
        // The back sensor is mounted in landscape; turning the display by 90 degrees shows the
        // preview upright in portrait.
        camera.setDisplayOrientation(90);
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // If startSpot ran before the camera or the surface was ready, the one-shot callback
            // is armed here instead.
            if (spotting) {
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            if (delegate != null) {
                delegate.onOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        // Spotting stops first so the callback is cleared while the camera still exists; the flash
        // flag is reset together with the released camera.
        stopSpot();
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignore) {
            }
            camera.release();
            camera = null;
            flashlightOn = false;
        }
    }

    public void showScanRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void hideScanRect() {
        scanBoxView.setVisibility(View.GONE);
    }

    public void startSpot() {
        spotting = true;
        // The decode thread is created once and kept across stopSpot and startSpot; only destroy
        // ends it.
        if (decodeThread == null) {
            decodeThread = new HandlerThread("ScanDecode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    public void stopSpot() {
        spotting = false;
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            // A mode the camera does not list is ignored and flashlightOn keeps its value; the
            // flag becomes true only for torch.
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
                flashlightOn = Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
            }
        } catch (Exception ignore) {
        }
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    public void destroy() {
        stopCamera();
        if (decodeThread != null) {
            // quitSafely lets decode jobs already posted finish; with delegate cleared afterwards,
            // ambient posts that still arrive report nothing.
            decodeThread.quitSafely();
            decodeThread = null;
            decodeHandler = null;
        }
        delegate = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A frame that arrives after stopSpot or destroy, or before any decode thread exists, is
        // dropped without re-arming the callback.
        if (!spotting || data == null || decodeHandler == null || cam == null) {
            return;
        }
        Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        // The next frame is only requested after this one has been decoded, so frames are handled
        // one after another rather than for every preview frame.
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                reportAmbient(data, width, height);
                // The sensor is landscape; the frame is turned to portrait to match the scan box.
                byte[] portrait = rotateYPlane(data, width, height);
                // After rotation the frame is height pixels wide and width pixels high, so the two
                // sizes are swapped for decodeBytes.
                final ScanResult2 result = decodeBytes(portrait, height, width, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; a result that arrives after stopSpot is
                        // discarded.
                        if (!spotting) {
                            return;
                        }
                        if (result != null && result.text != null) {
                            spotting = false;
                            if (delegate != null) {
                                delegate.onScanResult(result);
                            }
                        } else if (camera != null) {
                            // No code in this frame, so one more preview frame is requested.
                            camera.setOneShotPreviewCallback(ScanDelegate.this);
                        }
                    }
                });
            }
        });
    }

    private void reportAmbient(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        int pixels = width * height;
        // Every tenth byte of the luma plane at the start of the frame is sampled. For example,
        // 100 samples summing to 5000 average 50, which is below 60, so the scene counts as dark.
        for (int i = 0; i < pixels && i < data.length; i += 10) {
            sum += data[i] & 0xff;
            count++;
        }
        if (count == 0) {
            return;
        }
        final boolean nowDark = sum / count < DARK_THRESHOLD;
        if (dark == null || dark != nowDark) {
            dark = nowDark;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate == null) {
                        return;
                    }
                    if (nowDark) {
                        delegate.onAmbientDark();
                    } else {
                        delegate.onAmbientBright();
                    }
                }
            });
        }
    }

    private static byte[] rotateYPlane(byte[] data, int width, int height) {
        // Rotates only the luma plane by 90 degrees clockwise and drops the chroma. Source pixel
        // (x, y) lands in row x, column height − 1 − y; with width 4 and height 2 the top-left
        // pixel moves to index 1, the right end of the first row.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may appear after startCamera, so marking it ready and retrying startPreview
        // covers that order.
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops and the camera stays open; a new surface restarts the preview
        // through surfaceCreated.
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignore) {
            }
        }
    }
}
