/*
 * Callback through which an update check reports a return code and the UpdateInfo found.
 */
package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

/**
 * 版本更新接口回调, 更新检查结果通过此回调返回
 */
public interface UpdateResultCallback {
    void onResult(int returnCode, UpdateInfo updateInfo);
}
