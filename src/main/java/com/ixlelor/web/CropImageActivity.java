/*
 * Lets the user crop an image and hands the result back to the caller. onCreate loads the source
 * image named by the intent's MediaStore.EXTRA_OUTPUT extra on a pool thread and puts it into the
 * CropView on the UI thread. The "完成" title button later reads the crop from that same view,
 * writes it to a cache file on a pool thread, and finishes with that file's Uri. A loading
 * indicator is shown before each background job and hidden when its UI-thread callback runs.
 */
package com.ixlelor.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlelor.base.BaseActivity;
import com.ixlelor.cropview.crop.CropBitmapSaver;
import com.ixlelor.cropview.crop.CropView;
import com.ixlelor.cropview.crop.RotateBitmap;
import com.ixlelor.fql_pay.R;
import com.ixlelor.tools.ThreadPoolUtils;

import java.io.File;

/**
 * 图片裁剪页面。
 */
public class CropImageActivity extends BaseActivity {

    CropView cropView;

    /**
     * Points at the fixed cache file "cropped", so each confirmed crop overwrites the previous
     * one.
     */
    Uri croppedUri;

    private Uri outputUri;

    private ImageView imageView;

    /**
     * 剪裁后图像
     */
    public Bitmap croppedBitmap = null;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixlelor_activity_crop);
        setTitle("剪切");
        ((RelativeLayout) findViewById(R.id.mCropImgSelectorTitle)).setVisibility(View.GONE);
        cropView = (CropView) findViewById(R.id.mCropView);
        setRightButton(true, "text", "完成", new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                showLoading();
                // Cropping and saving run off the UI thread. The outcome comes back through
                // runOnUiThread because hiding the indicator and finishing the activity are UI
                // work.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        //执行耗时操作，返回剪切好的bitmap
                        croppedBitmap = cropView.getOutput();
                        croppedUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        // When getOutput returns null nothing is saved and no result is returned,
                        // so the page stays open.
                        final boolean hasOutput = croppedBitmap != null;
                        if (hasOutput) {
                            CropBitmapSaver.saveBitmap(CropImageActivity.this, croppedUri, croppedBitmap, 90);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (hasOutput) {
                                    returnCroppedResult(croppedUri);
                                }
                            }
                        });
                    }
                });
            }
        });
        //获取输出图片路径
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // This Uri is the image to crop, not a save target. Without extras or without this Uri
            // nothing is loaded and no indicator is shown.
            outputUri = data.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (outputUri != null) {
                showLoading();
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        //异步加载待裁剪的图片
                        final RotateBitmap rotateBitmap = cropView.load(outputUri).build().decode(CropImageActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (rotateBitmap != null) {
                                    cropView.setImageRotateBitmap(rotateBitmap);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 返回结果。
     */
    private void returnCroppedResult( Uri uri) {
        // The caller gets RESULT_OK with the cropped file's Uri, a file under the cache directory,
        // as the intent data; this activity sets no other result.
        setResult(Activity.RESULT_OK, new Intent().setData(uri));
        finish();
    }

}
