/*
 * Hosts an update prompt in a bare activity that can be started from any context. startDialog
 * packs the UpdateInfo and a dialog type into the intent. onCreate picks the matching display,
 * shows it, and finishes the activity once the display is dismissed, with no exit animation.
 */
package com.meizu.update.display;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.update.UpdateInfo;
import com.meizu.update.storage.UpdateSummaryFormatter;

public class UpdateDialogActivityWrapper extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Missing update info ends the activity at once, before any display is built.
        UpdateInfo updateInfo = (UpdateInfo) getIntent().getParcelableExtra("extra_update_info");
        if (updateInfo == null) {
            finish();
            return;
        }

        int type = getIntent().getIntExtra("dialog_type", -1);
        DisplayBase displayBase = null;
        // Types 1 and 2 are the download and install failures, 3 a DownloadDisplay without a
        // listener, 4 the running download, and 5 the install prompt for the stored file; -1 or
        // any other value finishes immediately.
        switch (type) {
            case 1:
                displayBase = new DownloadFailDisplay(this, updateInfo, true);
                break;
            case 2:
                displayBase = new DownloadFailDisplay(this, updateInfo, false);
                break;
            case 3:
                displayBase = new DownloadDisplay(this, null, updateInfo, false);
                break;
            case 4:
                displayBase = new DownloadingDisplay(this, updateInfo);
                break;
            case 5:
                // The install path is derived from the version name through
                // UpdateSummaryFormatter, and the display is not forced.
                String installPath = UpdateSummaryFormatter.getInstallFilePath(this, updateInfo.mVersionName);
                displayBase = new SilentUpdateDisplay(this, updateInfo, installPath, false);
                break;
            default:
                break;
        }
        if (displayBase != null) {
            displayBase.setDismissListener(new DisplayBase.DismissListener() {
                @Override
                public void onDismiss() {
                    UpdateDialogActivityWrapper.this.finish();
                }
            });
            displayBase.show();
        } else {
            finish();
        }
    }

    public static void startDialog(Context context, UpdateInfo updateInfo, int type) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, UpdateDialogActivityWrapper.class));
        // NEW_TASK lets a non-activity context start this; CLEAR_TOP with SINGLE_TOP reuses a
        // running instance instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_update_info", updateInfo);
        intent.putExtra("dialog_type", type);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit transition, so closing the host shows no animation.
        overridePendingTransition(0, 0);
    }
}
