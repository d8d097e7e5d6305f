/*
 * Stand-in for the login SDK's gateway request com.alipay.user.mobile.rpc.vo.trusttoken.CreateSecondPartyTokenRequestPB
 * (not served by any registry): which partner app (appId) asks, for which product.
 */
package com.alipay.user.mobile.rpc.vo.trusttoken;

public class CreateSecondPartyTokenRequestPB {
    public String appId;
    public String productId;
}
