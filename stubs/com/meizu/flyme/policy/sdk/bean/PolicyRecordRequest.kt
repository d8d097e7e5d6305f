/*
 * Stand-in for the privacy-policy SDK's bean com.meizu.flyme.policy.sdk.bean.PolicyRecordRequest (the
 * maker's SDK): one operate record, what the user did (agree / withdraw) with which policy version.
 */
package com.meizu.flyme.policy.sdk.bean

data class PolicyRecordRequest(
    val category: String? = null,
    val version: String? = null,
    val operate: String? = null,
    val time: Long = 0
)
