// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.GetSupportMobileKeyTypeRequestParams):
// a request that carries no fields.
package com.unionpay.tsmservice.request;

public class GetSupportMobileKeyTypeRequestParams extends RequestParams {
}
