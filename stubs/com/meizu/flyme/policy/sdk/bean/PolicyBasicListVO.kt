/*
 * Stand-in for the privacy-policy SDK's bean com.meizu.flyme.policy.sdk.bean.PolicyBasicListVO (the maker's
 * SDK): one row of the SDK's lists: its texts, its icon (a drawable resource id or a Bitmap) and its row
 * type (typeId), or the header type when it is a header row.
 */
package com.meizu.flyme.policy.sdk.bean

data class PolicyBasicListVO(
    val title: String? = null,
    val subTitle: String? = null,
    val desc: String? = null,
    val icon: Any? = null,
    val typeId: Int = 0,
    val isHeader: Boolean = false,
    val headerType: Int = 0
)
