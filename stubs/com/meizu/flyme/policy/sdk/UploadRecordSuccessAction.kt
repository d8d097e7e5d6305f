/*
 * Stand-in for the privacy-policy SDK's com.meizu.flyme.policy.sdk.UploadRecordSuccessAction (the maker's
 * SDK): once the server took the operate record, marks it sent and keeps the shared text (empty) as the
 * record to send again, so RetryUploadRecord has nothing left to resend.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class UploadRecordSuccessAction(
    private val manager: PolicyManager,
    private val context: Context,
    private val json: Ref.ObjectRef<String>
) {
    internal suspend fun CoroutineScope.run() {
        manager.savePolicyOperate(context, true, json.element)
    }
}
