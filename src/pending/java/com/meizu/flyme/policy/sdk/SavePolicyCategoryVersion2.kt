package com.meizu.flyme.policy.sdk

import android.content.Context
import com.meizu.flyme.policy.sdk.util.PolicySdkLogUtils
import r0.a
import app.store.l0_2

class SavePolicyCategoryVersion internal constructor(private val context: Context, private val version: Int) {

    internal suspend fun l0_2.run() {
        // Any exception from opening or writing the store is logged and swallowed, so the caller
        // never sees a failure.
        try {
            val store = PolicyDataStore.store(context)
            store.a { with(SavePolicyCategoryVersionWriter(version)) { it.write() } }
        } catch (e: Exception) {
            PolicySdkLogUtils.e(
                "savePolicyCategoryVersion",
                "error =$e "
            )
        }
    }
}
