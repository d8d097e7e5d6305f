/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.code.QueryPayCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.code;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class QueryPayCode extends ResultCode {
    public static final QueryPayCode SUCCESS = new QueryPayCode("query_pay_9000", "查询成功。");
    public static final QueryPayCode AUTH_INVALID = new QueryPayCode("query_pay_4001", "授权失效。");
    public static final QueryPayCode FAILED = new QueryPayCode("query_pay_8000", "查询失败。");

    public QueryPayCode(String value, String memo) {
        super(value, memo);
    }
}
