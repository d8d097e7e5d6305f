/*
 * Stand-in for the privacy-policy SDK's bean com.meizu.flyme.policy.sdk.bean.DeleteInfoBean (the maker's
 * SDK): one service's data to delete: the service id, its id types (JSON) and the key info (JSON).
 */
package com.meizu.flyme.policy.sdk.bean

data class DeleteInfoBean(val serviceId: String, val dataMap: String, val keyInfo: String)
