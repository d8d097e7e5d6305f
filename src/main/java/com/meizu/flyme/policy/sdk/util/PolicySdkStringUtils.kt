/*
 * Builds data and styled text for withdrawing personal-information consent. One path turns service
 * configs into delete-request beans serialized with Gson. The other formats a withdrawal message
 * from string resources and hands it to policyWithdrawCustomTerms, which appends a hint and
 * attaches styling and click spans. The withdrawMessage variants differ only in their format
 * string and in whether they insert the account-center text, which decides whether that phrase can
 * become a link. searchAllIndex supplies the offsets used to mark every policy phrase.
 */
package com.meizu.flyme.policy.sdk.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.meizu.colorthemes.R as ColorThemesR
import com.meizu.flyme.policy.sdk.PolicySdk
import com.meizu.flyme.policy.sdk.R
import com.meizu.flyme.policy.sdk.bean.DeleteInfoBean
import com.meizu.flyme.policy.sdk.bean.KeyInfo
import com.meizu.flyme.policy.sdk.bean.PolicyServiceConfigBean

/**
 * @Description 隐私sdk工具
 */
object PolicySdkStringUtils {
    /**
     * 账号中心链接
     */
    const val ACCOUNT_CENTER_URL = "https://service.policy.example/fac.html?source=config"

    /**
     * 获取要删除的数据
     * @param context
     * @param policyServiceConfigList [List<PolicyServiceConfigBean>]
     */
    fun getDeleteInfoListFromServiceConfig(context: Context,
                                           policyServiceConfigList: List<PolicyServiceConfigBean>): List<DeleteInfoBean> {
        val list = mutableListOf<DeleteInfoBean>()
        val gson = Gson()
        var dataMap: MutableMap<String, String>
        policyServiceConfigList.forEach {
            // Only configs whose businessType is phone produce a bean, so a list with none returns
            // empty. For example, idType b&a&b splits and sorts to a, b, b, and associateWith
            // drops the repeat, so dataMap serializes as {"a":"","b":""}. An empty idType gives a
            // single empty key.
            if (it.businessType == "phone") {
                // 按"&"拆分idType并排序，每项作为key，值为空字符串
                dataMap = it
                        .idType
                        .split("&")
                        .sorted()
                        .associateWith { "" }
                        .toMutableMap()

                // The provider map, holding the calling package name, is serialized first and
                // passed as a string, so the KeyInfo JSON carries it as an escaped string, not a
                // nested object.
                val provider = HashMap<String, String>()
                provider["provider"] = context.packageName

                list.add(
                        DeleteInfoBean(it.serviceId.toString(), gson.toJson(dataMap),
                                gson.toJson(KeyInfo("", "-1", "-1", gson.toJson(provider))))
                )
            }
        }
        return list
    }

    /**
     * 个人信息撤回-自定义专属文字
     * @param context
     * @param withdrawMsg
     */
    fun policyWithdrawCustomTerms(context: Context, withdrawMsg: String): CharSequence {
        val spannableString = SpannableStringBuilder()
        val ppTitle = context.getString(R.string.policy_sdk_account_pp_title)
        val ppMessage = context.getString(R.string.policy_sdk_account_pp_message)
        val accountCenterText = context.getString(R.string.policy_sdk_account_center)
        val noAccountHintText = context.getString(R.string.policy_sdk_withdraw_text_notify)

        // The hint is appended, so text always contains it; its styling later goes to the first
        // occurrence found by indexOf.
        val text = withdrawMsg + noAccountHintText
        spannableString.append(text)

        // Local helper that styles one occurrence of the policy phrase and makes it call
        // PolicySdk.openPolicyByMethod with ppTitle. It closes over spannableString and ppTitle,
        // so it must stay below their declarations.
        fun setSpan(content: String, start: Int) {
            spannableString.setSpan(
                    TextAppearanceSpan(context, ColorThemesR.style.TextAppearance_Flyme_Body_Medium),
                    start,
                    start + content.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // Exclusive at the start and inclusive at the end, so text inserted just before the
            // phrase stays plain, while text inserted right after it joins the link.
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    PolicySdk.openPolicyByMethod(context, true, ppTitle, "pp")
                }

                // Removes the default link underline. Only when isPolestar() is true does it
                // replace the link color; otherwise the color set by super is kept.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    if (PolicySdkToolsUtils.isPolestar())
                        ds.color = ContextCompat.getColor(context, ColorThemesR.color.fd_sys_color_primary_polestar)
                }
            }, start, start + content.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        // Every occurrence of the policy phrase is linked; for a phrase found at offsets 4 and 30,
        // setSpan runs twice.
        if (text.contains(ppMessage)) {
            val intList = searchAllIndex(text, ppMessage)
            intList.forEach {
                setSpan(ppMessage, it)
            }
        }

        // Only the first occurrence of the account-center text is linked, and only the variants
        // that format it into the message can contain it. Tapping it opens ACCOUNT_CENTER_URL in a
        // browser.
        if (text.contains(accountCenterText)) {
            val start = text.indexOf(accountCenterText)
            spannableString.setSpan(
                    TextAppearanceSpan(context, ColorThemesR.style.TextAppearance_Flyme_Body_Medium),
                    start,
                    start + accountCenterText.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    PolicySdkToolsUtils.startBrowser(context, ACCOUNT_CENTER_URL)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    if (PolicySdkToolsUtils.isPolestar())
                        ds.color = ContextCompat.getColor(context, ColorThemesR.color.fd_sys_color_primary_polestar)
                }
            }, start, start + accountCenterText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        // The hint gets the label appearance and a surface text color but no click span; both
        // spans cover the same range.
        if (text.contains(noAccountHintText)) {
            val start = text.indexOf(noAccountHintText)

            spannableString.setSpan(
                    TextAppearanceSpan(context, ColorThemesR.style.TextAppearance_Flyme_Label_Medium),
                    start,
                    start + noAccountHintText.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                    ForegroundColorSpan(
                            ContextCompat.getColor(context,
                                    ColorThemesR.color.fd_sys_color_on_surface_default)
                    ),
                    start,
                    start + noAccountHintText.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        return spannableString
    }

    /**
     * 搜索所有索引
     */
    fun searchAllIndex(content: String?, chars: String): MutableList<Int> {
        val indexList = mutableListOf<Int>()
        if (content.isNullOrEmpty()) {
            return indexList
        }
        var index = content.indexOf(chars)
        while (index != -1) {
            indexList.add(index)
            index = content.indexOf(chars, index + 1)
        }
        return indexList
    }

    fun withdrawCheckMessage(context: Context): String {
        return context.getString(R.string.policy_sdk_withdraw_check_message)
    }

    fun withdrawCheckMessageAccount(context: Context): String {
        return context.getString(R.string.policy_sdk_withdraw_check_message_account)
    }

    /**
     * 不基于个性化的服务，无账号
     */
    fun withdrawMessage(context: Context): CharSequence {
        // This format string takes one argument, the pp title.
        var withdrawText =
            context.getString(R.string.policy_sdk_withdraw_text_not_basic_not_account)
        withdrawText =
            String.format(withdrawText, context.getString(R.string.policy_sdk_account_pp_title))
        return policyWithdrawCustomTerms(context, withdrawText)
    }

    /**
     * 不基于个性化的服务，有账号
     */
    fun withdrawMessageAccount(context: Context): CharSequence {
        var withdrawText =
            context.getString(R.string.policy_sdk_withdraw_text_not_basic_has_account)
        // The account variants pass two arguments, the pp title and then the account-center text,
        // which lets that text appear in the message and be linked by policyWithdrawCustomTerms.
        withdrawText = String.format(
                withdrawText,
                context.getString(R.string.policy_sdk_account_pp_title),
                context.getString(R.string.policy_sdk_account_center)
        )
        return policyWithdrawCustomTerms(context, withdrawText)
    }

    /**
     * 基于个性化服务
     */
    fun withdrawMessageBasic(context: Context): CharSequence {
        var withdrawText = context.getString(R.string.policy_sdk_withdraw_text_basic_not_account)
        withdrawText =
            String.format(withdrawText, context.getString(R.string.policy_sdk_account_pp_title))
        return policyWithdrawCustomTerms(context, withdrawText)
    }

    /**
     * 基于个性化服务、有账号
     */
    fun withdrawMessageBasicAccount(context: Context): CharSequence {
        var withdrawText = context.getString(R.string.policy_sdk_withdraw_text_basic_account)
        withdrawText = String.format(
                withdrawText,
                context.getString(R.string.policy_sdk_account_pp_title),
                context.getString(R.string.policy_sdk_account_center)
        )
        return policyWithdrawCustomTerms(context, withdrawText)
    }
}
