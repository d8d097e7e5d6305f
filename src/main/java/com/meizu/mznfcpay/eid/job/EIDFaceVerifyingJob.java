/*
 * Crops the face region from the liveness capture, JPEG-encodes it, encrypts it through EIDManager
 * and sends it with the request id to the server for face comparison, delivering a Result on the
 * UI thread. getEncryptFaceData returns an empty string whenever the image file or face rectangle
 * is missing, and doInBackground then sets a failure message without calling the server. The photo
 * Bundle must hold the face rectangle under "result_face_rect".
 */
package com.meizu.mznfcpay.eid.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzEidServerAccess;
import com.sensetime.liveness.silent.SilentLivenessActivity;
import com.sensetime.senseid.sdk.liveness.silent.common.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import log.Logger2;

/**
 * eID去服务端进行人脸识别
 */
public class EIDFaceVerifyingJob extends AbsSeAccessJob<Result> {
    private static final String TAG = "EIDFaceVerifyingJob";

    private String mReqID;
    private Bundle mPhotoData;

    public EIDFaceVerifyingJob(String reqID, Bundle photoData, JobCallback<Result> callback) {
        super(new Params(JobConfig.PRIORITY).groupBy("EIDFaceVerifyingJob").setRequiresNetwork(true), callback);
        mReqID = reqID;
        mPhotoData = photoData;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private String getEncryptFaceData() {
        Bitmap faceBitmap = null;
        // The debug flag reads a fixed file instead of the capture and skips cropping.
        if (DebugFlags.debugFaceFromFile) {
            faceBitmap = BitmapFactory.decodeFile("/sdcard/00mp/eidFace.jpg");
            Logger2.d(TAG, "getEncryptFaceData() source file: /sdcard/00mp/eidFace.jpg");
        } else {
            File imageFile = new File(SilentLivenessActivity.FILE_IMAGE);
            if (!imageFile.exists()) {
                Logger2.w(TAG, "getEncryptFaceData() but image file doesn't exist!!");
                return "";
            }
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            Rect faceRect = mPhotoData.getParcelable("result_face_rect");
            if (faceRect == null) {
                Logger2.d(TAG, "getEncryptFaceData() faceRect is null");
                return "";
            }

            // Left and top are clamped to 0, and right and bottom to the bitmap size. For example,
            // a 600x800 bitmap with rect (-10, 50, 650, 700) gives startX 0, startY 50, width 600
            // and height 650.
            int startX = faceRect.left;
            int startY = faceRect.top;
            if (startX < 0) {
                startX = 0;
            }
            if (startY < 0) {
                startY = 0;
            }
            // clamp the face rect to the bitmap bounds
            int width = (faceRect.right > bitmap.getWidth() ? bitmap.getWidth() : faceRect.right) - startX;
            int height = (faceRect.bottom > bitmap.getHeight() ? bitmap.getHeight() : faceRect.bottom) - startY;
            faceBitmap = Bitmap.createBitmap(bitmap, startX, startY, width, height);
        }

        if (faceBitmap != null) {
            // bitmap compress to bytes array.
            ByteArrayOutputStream bitmapBuffer = new ByteArrayOutputStream();
            // Quality 100 keeps JPEG loss to a minimum; the same bytes are optionally saved for
            // debugging and then encrypted.
            faceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapBuffer);

            if (DebugFlags.debugSaveFace) {
                String path = SilentLivenessActivity.FILES_PATH + "face.jpg";
                FileUtil.saveDataToFile(bitmapBuffer.toByteArray(), path);
                Logger2.d(TAG, "getEncryptFaceData() save face: " + path);
            }

            // encrypt pic
            return EIDManager.getInstance().getSecureFaceData(getApplicationContext(), bitmapBuffer.toByteArray());
        } else {
            Logger2.w(TAG, "getEncryptFaceData() face to get face file");
            return "";
        }
    }

    @Override
    public void doInBackground() throws Throwable {
        // UI debug mode without a debug face file fakes a result after 3 seconds, with success set
        // to the inverse of debugFaceResult.
        if (DebugFlags.DEBUG_UI && !DebugFlags.debugFaceFromFile) {
            ThreadUtils.sleep(3000);
            t = Result.newSuccess().setSuccess(!DebugFlags.debugFaceResult);
            deliverResponseOnUiThread();
            return;
        }

        // t starts as a failure, so the empty-data path still delivers a Result carrying only a
        // message.
        t = Result.newFailure();
        String encryptedFaceData = getEncryptFaceData();
        Logger2.d(TAG, "getEncryptFaceData()  size = " + (encryptedFaceData == null ? 0 : encryptedFaceData.length()));
        if (!TextUtils.isEmpty(encryptedFaceData)) {
            boolean success = MzEidServerAccess.faceCompare(mReqID, encryptedFaceData, t);
            // The boolean from faceCompare replaces whatever success flag t held.
            t.setSuccess(success);
        } else {
            t.setMessage("\u83b7\u53d6\u8138\u90e8\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        }
        deliverResponseOnUiThread();
    }
}
