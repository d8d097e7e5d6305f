// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.InitMobileKeyRequestParams):
// a request that carries no fields.
package com.unionpay.tsmservice.request;

public class InitMobileKeyRequestParams extends RequestParams {
}
