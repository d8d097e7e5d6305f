/*
 * Stand-in for the Alipay OTP RPC reply com.alipay.android.phone.inside.barcode.rpc.otp.InitDeviceResultPB (not served by
 * any registry): the seed (enctryptedFactors), the user it belongs to and the server time.
 */
package com.alipay.android.phone.inside.barcode.rpc.otp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class InitDeviceResultPB extends Message {
    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean success;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String resultCode;
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String userId;
    @ProtoField(tag = 4, type = Datatype.STRING)
    public String enctryptedFactors;
    @ProtoField(tag = 5, type = Datatype.STRING)
    public String serverTime;

    @Override
    public String toString() {
        return "InitDeviceResultPB{success=" + success + ", resultCode=" + resultCode + ", userId=" + userId + "}";
    }
}
