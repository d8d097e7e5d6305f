/*
 * Stand-in for the privacy-policy SDK's com.meizu.flyme.policy.sdk.PolicyManager (the maker's SDK, not
 * served by any registry): the app's SDK credentials and the device it reports, the operate record (the
 * user's agree/withdraw) kept in the policy store until the policy server has taken it, and the local
 * policy files whose md5 is kept per category. The policy server is the backend address
 * (com.elterix.net.BackendAddress): no real server exists here.
 */
package com.meizu.flyme.policy.sdk

import android.content.Context
import android.os.Build
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.meizu.flyme.policy.sdk.api.PolicyApiService
import com.meizu.flyme.policy.sdk.bean.PolicyRecordRequest
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean
import com.meizu.flyme.policy.sdk.net.PolicySdkRetrofitHelper
import com.meizu.flyme.policy.sdk.util.PolicySdkLogUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext

object PolicyManager {
    @JvmField var mAppId: String = ""
    @JvmField var mAppSecret: String = ""
    @JvmField var mAppVersionName: String = ""

    @JvmField val brand: String = Build.BRAND ?: ""
    @JvmField val model: String = Build.MODEL ?: ""
    @JvmField val osVersion: String = Build.VERSION.RELEASE ?: ""

    /** false while the local policy files are being read (SyncLocalFilesAction) */
    @Volatile @JvmField var syncLocalFileFinished: Boolean = true

    @JvmField val exceptionHandler = CoroutineExceptionHandler { _, e ->
        PolicySdkLogUtils.e("PolicyManager", "error =$e ")
    }

    /** true when the last operate record reached the server (or none was ever made). */
    suspend fun getPolicyOperate(context: Context): Boolean =
        PolicyDataStore.store(context).data.first()[PolicyDataStore.operateKey] ?: true

    /** The operate record (JSON) kept to be sent again, null when none. */
    suspend fun getPolicyOperateJson(context: Context): String? =
        PolicyDataStore.store(context).data.first()[PolicyDataStore.operateJsonKey]

    suspend fun savePolicyOperate(context: Context, operated: Boolean, json: String?) {
        PolicyDataStore.store(context).edit {
            it[PolicyDataStore.operateKey] = operated
            it[PolicyDataStore.operateJsonKey] = json ?: ""
        }
    }

    /** Sends the record with the given credentials; the callback gets the server's answer. */
    fun uploadPolicyOperateRecord(
        appId: String,
        appSecret: String,
        appVersionName: String,
        request: PolicyRecordRequest,
        callback: (PolicySdkResultBean) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            val result = try {
                PolicyApiService(PolicySdkRetrofitHelper.getApiService())
                    .uploadRecordUsingPOST(appId, appSecret, appVersionName, request)
            } catch (e: Exception) {
                PolicySdkLogUtils.e("uploadPolicyOperateRecord", "error =$e ")
                PolicySdkResultBean(-1, e.toString())
            }
            callback(result)
        }
    }

    /**
     * Reads the local policy file of a category (a path in the files or an asset name) and keeps its
     * md5 under "local_<category>"; returns the path, or null when the file cannot be read.
     */
    suspend fun getPolicyNewestPath(context: Context, path: String, category: String): String? {
        val md5 = try {
            open(context, path).use { md5(it) }
        } catch (e: Exception) {
            PolicySdkLogUtils.e("getPolicyNewestPath", "the $category file $path: $e")
            return null
        }
        with(SaveLocalCategoryMd5(category, md5, context)) { CoroutineScope(coroutineContext).run() }
        return path
    }

    private fun open(context: Context, path: String): InputStream {
        val file = File(path)
        return if (file.isAbsolute) file.inputStream() else context.assets.open(path)
    }

    private fun md5(input: InputStream): String {
        val digest = MessageDigest.getInstance("MD5")
        val buf = ByteArray(8192)
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            digest.update(buf, 0, n)
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
