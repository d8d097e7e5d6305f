// Stand-in for the UnionPay TSM SDK's request base class (com.unionpay.tsmservice.request.RequestParams):
// the parameters of one TSM service call.
package com.unionpay.tsmservice.request;

public class RequestParams {
}
