/*
 * Receives a numeric result code with its UpdateInfo; InstallPromptDisplay reports 1 and 3.
 */
package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

/**
 * 版本更新接口回调
 */
public interface UpdateResultListener {

    void onResult(int returnCode, UpdateInfo updateInfo);
}
