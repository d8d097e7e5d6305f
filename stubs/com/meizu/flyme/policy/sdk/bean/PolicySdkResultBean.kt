/*
 * Stand-in for the privacy-policy SDK's bean com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean (the
 * maker's SDK): the policy server's answer, code 0 when it took the request.
 */
package com.meizu.flyme.policy.sdk.bean

data class PolicySdkResultBean(val code: Int = -1, val message: String? = null)
