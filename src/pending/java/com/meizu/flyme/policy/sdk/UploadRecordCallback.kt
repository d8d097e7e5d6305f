package com.meizu.flyme.policy.sdk

import android.content.Context
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean
import kotlin.jvm.internal.Ref
import app.store.b
import app.store.h1_2

internal class UploadRecordCallback(private val manager: PolicyManager, private val context: Context) :
    ((PolicySdkResultBean) -> Unit) {
    override fun invoke(result: PolicySdkResultBean) {
        val ref = Ref.ObjectRef<String>()
        // The shared reference starts as an empty string and is handed to the success action.
        ref.element = ""
        // Only code 0 starts the success action. Any other code is ignored.
        when (result.code) {
            0 -> h1_2.b(PolicyManager.exceptionHandler) {
                with(UploadRecordSuccessAction(manager, context, ref)) { run() }
            }
        }
    }
}
