/*
 * Stand-in for the privacy-policy SDK's bean com.meizu.flyme.policy.sdk.bean.PolicyServiceConfigBean (the
 * maker's SDK): one service of the server's config: its id, its business type ("phone": data kept for
 * the phone) and its id types joined by "&".
 */
package com.meizu.flyme.policy.sdk.bean

data class PolicyServiceConfigBean(val serviceId: Long = 0, val businessType: String = "", val idType: String = "")
