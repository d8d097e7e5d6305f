/*
 * Stand-in for the Alipay barcode RPC reply com.alipay.android.phone.inside.barcode.rpc.unauth.InsideSdkCloseResult (not
 * served by any registry): whether the server closed the SDK's pay-code authorisation.
 */
package com.alipay.android.phone.inside.barcode.rpc.unauth;

public class InsideSdkCloseResult {
    public boolean success;
    public String resultCode;
    public String memo;
}
