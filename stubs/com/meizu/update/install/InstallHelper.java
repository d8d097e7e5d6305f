/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.install.InstallHelper (not served by any
 * registry): installs a downloaded package. Here it asks the system package installer to open the file.
 */
package com.meizu.update.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meizu.update.UpdateInfo;

import java.io.File;

public class InstallHelper {
    private InstallHelper() {
    }

    public static void installPackage(Context context, String filePath, UpdateInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
