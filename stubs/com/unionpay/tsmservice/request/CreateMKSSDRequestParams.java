// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.CreateMKSSDRequestParams):
// a request that carries no fields.
package com.unionpay.tsmservice.request;

public class CreateMKSSDRequestParams extends RequestParams {
}
