/*
 * Stand-in for the privacy-policy SDK's logger com.meizu.flyme.policy.sdk.util.PolicySdkLogUtils (the
 * maker's SDK): writes to android.util.Log under the tag "PolicySdk".
 */
package com.meizu.flyme.policy.sdk.util

import android.util.Log

object PolicySdkLogUtils {
    private const val TAG = "PolicySdk"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(TAG, "$tag: $msg")
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(TAG, "$tag: $msg")
    }
}
