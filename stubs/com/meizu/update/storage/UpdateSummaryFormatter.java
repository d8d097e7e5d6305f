/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.storage.UpdateSummaryFormatter (not
 * served by any registry): where the downloaded package of a version is kept (the app's files folder).
 */
package com.meizu.update.storage;

import android.content.Context;

import java.io.File;

public class UpdateSummaryFormatter {
    private UpdateSummaryFormatter() {
    }

    public static String getInstallFilePath(Context context, String version) {
        return new File(new File(context.getFilesDir(), "update"), context.getPackageName() + "_" + version + ".apk").getPath();
    }
}
