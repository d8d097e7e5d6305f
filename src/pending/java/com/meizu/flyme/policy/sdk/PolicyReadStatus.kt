package com.meizu.flyme.policy.sdk

import android.content.Context
import com.meizu.flyme.policy.sdk.util.ReadClipboardUtils
import kotlinx.coroutines.flow.d
import app.store.l0_2

internal class PolicyReadStatus(private val context: Context) {

    internal suspend fun l0_2.readStatus(): Int {
        val statusFlow = PolicyDataStore.store(context).data
        // When the flow yields null, the result falls back to READ_CLIPBOARD_PERMISSION_DISAGREE.
        return PolicyReadStatusFlow(statusFlow).d() ?: ReadClipboardUtils.READ_CLIPBOARD_PERMISSION_DISAGREE
    }
}
