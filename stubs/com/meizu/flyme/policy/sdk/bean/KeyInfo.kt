/*
 * Stand-in for the privacy-policy SDK's bean com.meizu.flyme.policy.sdk.bean.KeyInfo (the maker's SDK):
 * whose data a deletion request names (user, the two ids, and the provider as JSON).
 */
package com.meizu.flyme.policy.sdk.bean

data class KeyInfo(val uid: String, val deviceId: String, val accountId: String, val ext: String)
