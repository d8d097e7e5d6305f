/*
 * Collects the content URIs that callers pass to the card, supported-card, trade and pay-account
 * providers, together with the numeric codes stored for pay account types. The card, trade and pay
 * account URIs line up with the path patterns matched in their providers. Several of them need a
 * trailing path segment before they match.
 */
package com.meizu.mznfcpay.db;

import android.net.Uri;

public class Provider {
    //Card
    public static final Uri cardAuthorityUri = Uri.parse("content://com.meizu.mznfcpay.card");
    public static final Uri cardUri = Uri.parse("content://com.meizu.mznfcpay.card/card");
    /**
     * An appended ref id segment is needed to reach match code 2 in CardContentProvider.
     */
    public static final Uri virtualCardUri = Uri.parse("content://com.meizu.mznfcpay.card/virtual_card");

    //Car key: the car makers' (OEM) records, a table of the shared data provider
    public static final Uri dkVehicleOemUri = Uri.parse("content://com.meizu.mznfcpay.comm_data/dk_vehicle_oem");

    //supported Card
    public static final Uri supportedCardUri = Uri.parse("content://com.meizu.mznfcpay.supported_card/card");
    public static final Uri unopenedCardUri = Uri.parse("content://com.meizu.mznfcpay.supported_card/card/unopend");
    //Trade
    public static final Uri tradeUri = Uri.parse("content://com.meizu.mznfcpay.trade/trade");
    /**
     * Both trade URIs need an appended aid or order number segment to match their provider
     * patterns.
     */
    public static final Uri tradeAidUri = Uri.parse("content://com.meizu.mznfcpay.trade/trade_aid");
    public static final Uri tradeOrderNoUri = Uri.parse("content://com.meizu.mznfcpay.trade/trade_order_no");

    //PayAccount
    public static final Uri payAccountUri = Uri.parse("content://com.meizu.mznfcpay.pay_account/account");
    /**
     * Holds the same address as payAccountUri.
     */
    public static final Uri payAccountBaseUri = Uri.parse("content://com.meizu.mznfcpay.pay_account/account");
    /**
     * An appended numeric segment is needed, e.g. .../account/type/0 for ALIPAY.
     */
    public static final Uri payAccountTypeUri = Uri.parse("content://com.meizu.mznfcpay.pay_account/account/type");
    public static final Uri payAccountTradeUri = Uri.parse("content://com.meizu.mznfcpay.pay_account/trade");

    /**
     * Each constant carries the integer kept in the account_type column.
     */
    public static enum PayAccountType {ALIPAY(0),ALIBUS(1);

        private final int mValue ;
        private PayAccountType(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Scans the constants for a matching value: fromValue(1) returns ALIBUS, while
         * fromValue(2) finds none and throws IllegalArgumentException.
         */
        public static PayAccountType fromValue(int value) {
            for(PayAccountType type:PayAccountType.values()) {
                if (value == type.getValue()) return type;
            }
            throw new IllegalArgumentException("cant find type for value:"+value);
        }
    }
}
