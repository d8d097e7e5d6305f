/*
 * Stand-in for the maker's app-update SDK service com.meizu.update.service.MzUpdateComponentService (not
 * served by any registry). The real one downloads the new package from the maker's update server and
 * installs it. That server and its packages do not exist here: a download, update or install request is
 * kept as the last request (lastRequest) and answered at once with "later", nothing done (result 1 for a
 * download or update, action 2 for an install); cancelDownload drops a kept download.
 */
package com.meizu.update.service;

import android.content.Context;
import android.os.Bundle;

import com.meizu.update.UpdateInfo;
import com.meizu.update.iresponse.MzUpdateResponse;

public class MzUpdateComponentService {
    /** The last request: "download <version>", "update <version>", "install <path>" or "cancel". */
    public static volatile String lastRequest;

    private MzUpdateComponentService() {
    }

    private static void answer(MzUpdateResponse response, int code) {
        if (response != null) {
            response.onResult(code, new Bundle());
        }
    }

    public static void startDownload(Context context, UpdateInfo info, MzUpdateResponse response) {
        lastRequest = "download " + info.mVersionName;
        answer(response, 1);
    }

    public static void startUpdate(Context context, UpdateInfo info, MzUpdateResponse response) {
        lastRequest = "update " + info.mVersionName;
        answer(response, 1);
    }

    public static void startInstall(Context context, UpdateInfo info, String path, MzUpdateResponse response) {
        lastRequest = "install " + path;
        answer(response, 2);
    }

    public static void cancelDownload(Context context) {
        lastRequest = "cancel";
    }
}
