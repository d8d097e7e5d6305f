/*
 * Wraps an Alipay logout operation result for BaseResult2, giving the code that means success and
 * no cancel or auth-invalid code.
 */
package com.meizu.mznfcpay.alipaycode.result

import com.alipay.android.phone.inside.api.result.OperationResult
import com.alipay.android.phone.inside.api.result.ResultCode
import com.alipay.android.phone.inside.api.result.account.AccountLogoutCode

data class AccountLogoutOpResult(
    private val result: OperationResult<*>
) : BaseResult2(result) {
    override fun successCode(): ResultCode = AccountLogoutCode.SUCCESS
    override fun cancelCode(): ResultCode? = null
    override fun authInvalidCode(): ResultCode? = null
}
