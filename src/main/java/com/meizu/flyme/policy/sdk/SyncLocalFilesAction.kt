/*
 * Walks a map of local files and passes each entry to PolicyManager.getPolicyNewestPath, one after
 * another. The shared syncLocalFileFinished flag is false during the pass and set to true after
 * it. Start and end times are logged.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import com.meizu.flyme.policy.sdk.util.PolicySdkLogUtils
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap

/**
 * 同步本地文件
 */
internal class SyncLocalFilesAction(private val files: HashMap<String, String>, private val context: Context) {

    internal suspend fun CoroutineScope.run() {
        // 开始同步本地文件时，设置开关
        PolicyManager.syncLocalFileFinished = false
        PolicySdkLogUtils.d(
            "initSDK",
            "syncLocalFileFinished start time = " + System.currentTimeMillis()
        )
        // 同步读取本地文件
        files.forEach {
            // Each entry's value is passed before its key, after the context.
            PolicyManager.getPolicyNewestPath(context, it.value, it.key)
        }
        // 同步完所有本地文件之后，设置开关
        PolicyManager.syncLocalFileFinished = true
        PolicySdkLogUtils.d(
            "initSDK",
            "syncLocalFileFinished end time = " + System.currentTimeMillis()
        )
    }
}
