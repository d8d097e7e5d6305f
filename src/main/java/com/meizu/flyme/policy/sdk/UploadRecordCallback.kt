/*
 * Handles an upload result. On code 0 it launches UploadRecordSuccessAction on GlobalScope with
 * the manager's exception handler, and any other code does nothing.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UploadRecordCallback(private val manager: PolicyManager, private val context: Context) :
    ((PolicySdkResultBean) -> Unit) {
    override fun invoke(result: PolicySdkResultBean) {
        // A mutable string holder that starts empty is handed to the success action.
        val ref = Ref.ObjectRef<String>()
        ref.element = ""
        when (result.code) {
            0 -> GlobalScope.launch(PolicyManager.exceptionHandler) {
                with(UploadRecordSuccessAction(manager, context, ref)) { run() }
            }
        }
    }
}
