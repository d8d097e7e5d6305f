/*
 * Stand-in for the login SDK's gateway reply com.alipay.user.mobile.rpc.vo.trusttoken.CreateSecondPartyTokenResultPB
 * (not served by any registry): the result code (1000: made) and the trust token.
 */
package com.alipay.user.mobile.rpc.vo.trusttoken;

public class CreateSecondPartyTokenResultPB {
    public Integer code;
    public String memo;
    public String token;
}
