/*
 * Reads one status code from the policy DataStore through an adapter that turns its preferences
 * stream into integers.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import com.meizu.flyme.policy.sdk.util.ReadClipboardUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull

internal class PolicyReadStatus(private val context: Context) {

    internal suspend fun CoroutineScope.readStatus(): Int {
        val statusFlow = PolicyDataStore.store(context).data
        // Only the first emission counts; if the adapted flow emits nothing, the clipboard
        // disagree constant is returned.
        return PolicyReadStatusFlow(statusFlow).firstOrNull() ?: ReadClipboardUtils.READ_CLIPBOARD_PERMISSION_DISAGREE
    }
}
