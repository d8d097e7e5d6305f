/*
 * Stand-in for the privacy-policy SDK's com.meizu.flyme.policy.sdk.util.ReadClipboardUtils (the maker's
 * SDK): the read-clipboard permission statuses the SDK stores.
 */
package com.meizu.flyme.policy.sdk.util

object ReadClipboardUtils {
    const val READ_CLIPBOARD_PERMISSION_DISAGREE = 0
    const val READ_CLIPBOARD_PERMISSION_AGREE = 1
}
