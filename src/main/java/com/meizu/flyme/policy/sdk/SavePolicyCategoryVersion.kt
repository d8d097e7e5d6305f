/*
 * Writes the READ_CLIPBOARD_PERMISSION_AGREE constant under categoryVersionKey in the policy
 * DataStore.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.meizu.flyme.policy.sdk.util.PolicySdkLogUtils
import com.meizu.flyme.policy.sdk.util.ReadClipboardUtils

suspend inline fun savePolicyCategoryVersion(context: Context) {
    // Any Exception thrown by the edit is logged and not rethrown, so the caller cannot tell
    // whether the write happened.
    try {
        PolicyDataStore.cardStateStore(context).edit {
            it[PolicyDataStore.categoryVersionKey] = ReadClipboardUtils.READ_CLIPBOARD_PERMISSION_AGREE
        }
    } catch (e: Exception) {
        PolicySdkLogUtils.e("savePolicyCategoryVersion", "error =$e ")
    }
}
