// Stand-in for the transit-card SDK's com.elterix.business.common.IWalletServiceProvider (outside code).
package com.elterix.business.common;

/**
 * The SDK's wallet entry points. Each takes and returns JSON; a reply carries "result_code"
 * ("0" on success), "result_msg" and "data".
 */
public interface IWalletServiceProvider {
    String cardListQuery();

    String cardQuery(String param);

    String cardSwitch(String param);

    String transQuerySe(String param);

    String getCplc();

    String setUid();

    String appletManage(String param);

    String issueCard(String param);

    String cardTopup(String param);

    /** Named operations without their own entry point ("getFullCardNo", "consumeParse", ...). */
    String service(String operation, String param);
}
