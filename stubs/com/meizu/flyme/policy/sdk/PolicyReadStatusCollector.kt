/*
 * Stand-in for the privacy-policy SDK's com.meizu.flyme.policy.sdk.PolicyReadStatusCollector (the maker's
 * SDK): turns each snapshot of the policy store into the read-clipboard permission status; a store that
 * holds none gives READ_CLIPBOARD_PERMISSION_DISAGREE.
 */
package com.meizu.flyme.policy.sdk

import androidx.datastore.preferences.core.Preferences
import com.meizu.flyme.policy.sdk.util.ReadClipboardUtils
import kotlinx.coroutines.flow.FlowCollector

internal class PolicyReadStatusCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PolicyDataStore.readClipboardKey] ?: ReadClipboardUtils.READ_CLIPBOARD_PERMISSION_DISAGREE)
    }
}
