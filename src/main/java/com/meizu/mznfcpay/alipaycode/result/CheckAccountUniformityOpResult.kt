/*
 * Wraps an Alipay account uniformity check result for BaseResult2, giving the success code and no
 * cancel code.
 */
package com.meizu.mznfcpay.alipaycode.result

import com.alipay.android.phone.inside.api.result.OperationResult
import com.alipay.android.phone.inside.api.result.ResultCode
import com.alipay.android.phone.inside.api.result.account.CheckAccountUniformityCode

data class CheckAccountUniformityOpResult(
    private val result: OperationResult<*>
) : BaseResult2(result) {
    override fun successCode(): ResultCode = CheckAccountUniformityCode.SUCCESS
    override fun cancelCode(): ResultCode? = null
    /**
     * An INCONFORMITY result, where the accounts do not match, is reported through the
     * auth-invalid code.
     */
    override fun authInvalidCode(): ResultCode = CheckAccountUniformityCode.INCONFORMITY
}
