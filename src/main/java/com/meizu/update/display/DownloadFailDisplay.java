/*
 * Builds the retry prompt shown after a download or an install fails, outside any system window.
 * The constructor flag picks the failure wording. Pressing retry restarts the whole update through
 * MzUpdateComponentService with no response callback.
 */
package com.meizu.update.display;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.service.UpdateTextHelper;

public class DownloadFailDisplay extends DisplayBase {

    /**
     * True selects download-failure wording and false install-failure wording;
     * UpdateDialogActivityWrapper passes true for dialog type 1 and false for type 2.
     */
    private boolean isDownloadFailure;

    public DownloadFailDisplay(Context context, UpdateInfo updateInfo, boolean isDownloadFailure) {
        super(context, updateInfo);
        this.isDownloadFailure = isDownloadFailure;
    }

    @Override
    protected boolean isSystemWindow() {
        return false;
    }

    @Override
    public DisplayInfo createDisplayInfo() {
        // The app title from UpdateTextHelper becomes the message, and the failure text becomes
        // the title.
        String message = UpdateTextHelper.getAppTitle(mUpdateInfo, mContext);
        String title = "";
        String negative = "";
        if (isDownloadFailure) {
            title = mContext.getString(R.string.mzuc_download_fail);
            negative = mContext.getResources().getString(R.string.mzuc_cancel_download);
        } else {
            title = mContext.getString(R.string.mzuc_install_fail);
            negative = mContext.getResources().getString(R.string.mzuc_cancel_install);
        }
        String positive = mContext.getResources().getString(R.string.mzuc_retry);

        // Only POSITIVE and NEGATIVE are acted on; CANCELED and any other code do nothing.
        return new DisplayInfo(message, null, title, positive, negative, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode code) {
                switch (code) {
                    case POSITIVE:
                        retryInstall();
                        break;
                    case NEGATIVE:
                        onCancelled();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void onCancelled() {

    }

    private void retryInstall(){
        // Retries through startUpdate rather than startInstall, with a null response, so no result
        // comes back to this display.
        MzUpdateComponentService.startUpdate(mContext, mUpdateInfo, (MzUpdateResponse)null);
    }
}
