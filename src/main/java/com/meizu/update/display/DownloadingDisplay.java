/*
 * Builds the prompt shown while a download is running, outside any system window. Its positive
 * button logs a Download_Del usage event and then cancels the running download through
 * MzUpdateComponentService. The negative button and dismissal take no action.
 */
package com.meizu.update.display;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.service.UpdateTextHelper;
import com.meizu.update.usage.UpdateUsageCollector;

public class DownloadingDisplay extends DisplayBase {
    @Override
    protected boolean isSystemWindow() {
        return false;
    }

    public DownloadingDisplay(Context context, UpdateInfo updateInfo) {
        super(context, updateInfo);
    }

    @Override
    public DisplayInfo createDisplayInfo() {
        String title = mContext.getString(R.string.mzuc_downloading);
        // The summary is the app title, a comma, and the size string taken as is from mUpdateInfo.
        String summary = UpdateTextHelper.getAppTitle(mUpdateInfo, mContext) + " , " + mUpdateInfo.mSize;
        String positive = mContext.getResources().getString(R.string.mzuc_delete);
        String negative = mContext.getResources().getString(R.string.mzuc_cancel);

        return new DisplayInfo(title, null, summary, positive, negative, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode selected) {
                // Only POSITIVE is handled; NEGATIVE and CANCELED fall through the switch with no
                // effect.
                switch (selected) {
                    case POSITIVE:
                        // The usage event is logged before the cancel call, so it is recorded even
                        // if cancelling throws.
                        UpdateUsageCollector.getInstance(mContext)
                                .log(UpdateUsageCollector.UpdateAction.Download_Del, mUpdateInfo.mVersionName);
                        deleteDownload();
                        break;
                }
            }
        });
    }

    private void deleteDownload() {
        MzUpdateComponentService.cancelDownload(mContext);
    }
}
