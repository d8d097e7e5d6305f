/*
 * Re-sends a stored policy operation record when the saved operate flag is false. It reads the
 * stored JSON, parses it with Gson into a PolicyRecordRequest, and uploads it with the manager's
 * app id, secret and version name. The result goes to UploadRecordCallback.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import com.google.gson.Gson
import com.meizu.flyme.policy.sdk.bean.PolicyRecordRequest
import com.meizu.flyme.policy.sdk.util.PolicySdkLogUtils
import kotlinx.coroutines.CoroutineScope

internal class RetryUploadRecord(private val context: Context, private val manager: PolicyManager) {

    internal suspend fun CoroutineScope.run() {
        // A false operate flag is taken to mean the record still has to be sent.
        val isNeedReTry = !PolicyManager.getPolicyOperate(context)
        PolicySdkLogUtils.d("reTryUploadRecord", "isNeedReTry= $isNeedReTry")
        if (!isNeedReTry) {
            return
        }

        val json = PolicyManager.getPolicyOperateJson(context)
        // With no stored record, null or empty, there is nothing to retry and no upload is made.
        if (json == null || json.isEmpty()) {
            return
        }

        val recordRequest = Gson().fromJson(json, PolicyRecordRequest::class.java)

        PolicySdkLogUtils.d("reTryUploadRecord", "isNeedReTry= $isNeedReTry")
        PolicyManager.uploadPolicyOperateRecord(
            PolicyManager.mAppId,
            PolicyManager.mAppSecret,
            PolicyManager.mAppVersionName,
            recordRequest,
            UploadRecordCallback(manager, context)
        )
    }
}
