/*
 * Saves an MD5 string for a named category into the policy DataStore, using
 * SaveLocalCategoryMd5Writer inside one edit. Errors are logged, not thrown.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import com.meizu.flyme.policy.sdk.util.PolicySdkLogUtils
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

class SaveLocalCategoryMd5 internal constructor(
    private val name: String,
    private val md5: String?,
    private val context: Context
) {
    internal suspend fun CoroutineScope.run() {
        // 保存本地文件md5
        PolicySdkLogUtils.d("saveLocalCategoryMd5", "the $name save local md5 is $md5")
        try {
            // A null or empty md5 is skipped, so any value already stored for this name stays as
            // it is.
            if (md5.isNullOrEmpty()) {
                return
            }
            val store = PolicyDataStore.store(context)
            store.edit { with(SaveLocalCategoryMd5Writer(name, md5)) { it.write() } }
        } catch (e: Exception) {
            PolicySdkLogUtils.e("saveLocalCategoryMd5", "error =$e ")
        }
    }
}
