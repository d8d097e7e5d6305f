/*
 * Base for the inner value of two-level replies, holding the code and message that IUnionValue
 * exposes. Success needs respCode to be exactly "00", so null or "0" fail.
 */
package com.meizu.cardwallet.data.mzserverdata;

/**
 * 用于 解析 云闪付 两层结构的 resp，value 结构体里面的错误码
 * respCode 错误码
 */
abstract class UnionQrJsBaseValue implements IUnionValue {
    protected String respCode;
    protected String respMsg;

    public UnionQrJsBaseValue() {
    }

    @Override
    public final String getResultCode() {
        return respCode;
    }

    @Override
    public final String getResultMsg() {
        return respMsg;
    }

    @Override
    public boolean isSuccess() {
        // 00,成功；
        return "00".equals(respCode);
    }
}
