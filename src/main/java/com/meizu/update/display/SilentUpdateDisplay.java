/*
 * Builds the prompt that offers to install an update package already stored at a known path. The
 * positive button logs Install_Yes with the installed version and starts the install through
 * MzUpdateComponentService without a response. The negative button logs Install_No and, unless the
 * display is marked silent, records an install-later mark for this version through PushHelper.
 */
package com.meizu.update.display;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.push.PushHelper;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.AppUtils;

public class SilentUpdateDisplay extends DisplayBase {

    /**
     * When true, declining skips PushHelper.markInstallLater; it defaults to false and changes
     * only through setSilent.
     */
    private boolean silent = false;
    private String installPath;

    public SilentUpdateDisplay(Context context, UpdateInfo updateInfo, String installPath, boolean isForce) {
        super(context, updateInfo);
        this.installPath = installPath;
        // The force flag is handed to DisplayBase; nothing in this class reads it back.
        setForceUpdate(isForce);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public DisplayBase.DisplayInfo createDisplayInfo() {
        // The custom title, or the found-update text formatted with the version name, is passed as
        // the first display argument. The custom message, or mVersionDesc, goes third.
        String message = null;
        if (TextUtils.isEmpty(getCustomTitle())) {
            message = String.format(mContext.getString(R.string.mzuc_found_update_s), mUpdateInfo.mVersionName);
        } else {
            message = getCustomTitle();
        }

        String title = null;
        if (TextUtils.isEmpty(getCustomMessage())) {
            title = mUpdateInfo.mVersionDesc;
        } else {
            title = getCustomMessage();
        }

        String positive = mContext.getString(R.string.mzuc_install_immediately);
        String negative = mContext.getResources().getString(R.string.mzuc_install_later);

        // UpdateDisplay_Alert_Silent is logged whenever the display info is built.
        UpdateUsageCollector.getInstance(mContext)
                .log(UpdateUsageCollector.UpdateAction.UpdateDisplay_Alert_Silent, mUpdateInfo.mVersionName);
        return new DisplayInfo(message, null, title, positive, negative, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode selected) {
                switch (selected) {
                    case POSITIVE:
                        // The installed version name comes from AppUtils for the context's own
                        // package, so usage records pair the old and new versions.
                        UpdateUsageCollector.getInstance(mContext).logWithInstalledVersion(
                                UpdateUsageCollector.UpdateAction.Install_Yes, mUpdateInfo.mVersionName,
                                AppUtils.getVersionName(mContext, mContext.getPackageName()));
                        MzUpdateComponentService.startInstall(mContext, mUpdateInfo, installPath, null);
                        break;
                    case NEGATIVE:
                        UpdateUsageCollector.getInstance(mContext).logWithInstalledVersion(
                                UpdateUsageCollector.UpdateAction.Install_No, mUpdateInfo.mVersionName,
                                AppUtils.getVersionName(mContext, mContext.getPackageName()));
                        if (!silent) {
                            PushHelper.markInstallLater(mContext, mUpdateInfo.mVersionName);
                        }
                        break;
                    // CANCELED and any other code take this branch and record nothing.
                    default:
                        break;
                }
            }
        });
    }
}
