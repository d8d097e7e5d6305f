/*
 * Stores the policy category version number in the policy DataStore, with
 * SavePolicyCategoryVersionWriter doing the key write inside one edit.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import com.meizu.flyme.policy.sdk.util.PolicySdkLogUtils
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

class SavePolicyCategoryVersion internal constructor(private val context: Context, private val version: Int) {

    internal suspend fun CoroutineScope.run() {
        // Exceptions from getting the store or from the edit are caught and logged, not passed to
        // the caller.
        try {
            val store = PolicyDataStore.store(context)
            store.edit { with(SavePolicyCategoryVersionWriter(version)) { it.write() } }
        } catch (e: Exception) {
            PolicySdkLogUtils.e(
                "savePolicyCategoryVersion",
                "error =$e "
            )
        }
    }
}
