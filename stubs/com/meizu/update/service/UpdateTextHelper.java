/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.service.UpdateTextHelper (not served by
 * any registry): the app's title in update prompts, its label with the new version.
 */
package com.meizu.update.service;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.util.AppUtils;

public class UpdateTextHelper {
    private UpdateTextHelper() {
    }

    public static String getAppTitle(UpdateInfo info, Context context) {
        String label = AppUtils.getAppLabel(context);
        return info == null || info.mVersionName == null ? label : label + " " + info.mVersionName;
    }
}
