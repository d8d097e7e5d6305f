/*
 * Starts camera capture, gallery picking, or a follow-up activity for an image, each posted to the
 * activity's main looper so the launch runs on the UI thread. Capture and pick first check
 * permissions through PermissionUtils; if any are missing they request them under a separate
 * request code and launch nothing. Capture writes to a caller-given file path, exposed through
 * getUriForFile. Results come back to the activity under the given request codes.
 */
package com.ixlelor.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * 类描述: 获取图片的工具类
 *
 */
public class ImagePickerUtil {

	/**
	 * Added to the package name to build the FileProvider authority passed in getUriForFile.
	 */
	public static final String FILE_PROVIDER_SUFFIX = ".IxlelorFileProvider";

	public static void captureImage(final Activity activity, final String path, final int captureRequestCode, final int cameraRequestCode) {
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Capture needs both camera and storage permission; if either is missing, only the
				// request under cameraRequestCode happens.
				if (PermissionUtils.hasCameraPermission(activity) && PermissionUtils.hasStoragePermission(activity)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File captureFile = new File(path);
					// The intent is passed in so a read-grant flag can be added to it on Android N
					// and later.
					Uri captureUri = getUriForFile(activity, intent, captureFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
					activity.startActivityForResult(intent, captureRequestCode);
				} else {
					PermissionUtils.requestPermissions(activity, cameraRequestCode);
				}
			}
		});
	}

	public static void pickImage(final Activity activity, final int pickRequestCode, final int storageRequestCode) {
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (PermissionUtils.hasStoragePermission(activity)) {
					// 如果有权限 直接打开相册
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The chooser wraps the intent, and the picked image returns under
					// pickRequestCode.
					activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), pickRequestCode);
				} else {
					PermissionUtils.requestStoragePermission(activity, storageRequestCode);
				}
			}
		});
	}

    public static void startActivityWithOutput(final Activity activity, final Class<? extends Activity> cls, final Uri uri,
                                               final int requestCode) {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null uri shows a short toast instead of starting cls.
                if (uri == null) {
                    Toast.makeText(activity, "获取图片失败", Toast.LENGTH_SHORT).show();
                } else {
                    final Intent intent = new Intent(activity, cls);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    public static Uri getUriForFile(Activity activity, Intent intent, File captureFile) {
        // Returns null when the activity or file is missing, so no flag is added to the intent.
        if (activity == null || captureFile == null) {
            return null;
        }
        Uri captureUri;
        // From API 24 a content Uri from FileProvider is used with a read grant, because file Uris
        // may not be shared with other apps there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + FILE_PROVIDER_SUFFIX, captureFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            captureUri = Uri.fromFile(captureFile);
        }
        return captureUri;
    }
}
