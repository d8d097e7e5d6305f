/*
 * Stand-in for the Alipay OTP RPC request com.alipay.android.phone.inside.barcode.rpc.otp.MobileTokenReq2PB (not served by
 * any registry): the device asking for its pay-code seed.
 */
package com.alipay.android.phone.inside.barcode.rpc.otp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Ten tagged protobuf fields describing the device, OS, app and wanted code types; callers set the
 * public fields directly.
 */
public final class MobileTokenReq2PB extends Message {
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String tid;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String osType;
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String osVersion;
    @ProtoField(tag = 4, type = Datatype.STRING)
    public String imei;
    @ProtoField(tag = 5, type = Datatype.STRING)
    public String imsi;
    @ProtoField(tag = 6, type = Datatype.STRING)
    public String applicationName;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public String scene;
    @ProtoField(tag = 8, type = Datatype.BOOL)
    public Boolean authRequired;
    @ProtoField(tag = 9, type = Datatype.STRING, label = Label.REPEATED)
    public List<String> supportedCodeTypes;
    @ProtoField(tag = 10, type = Datatype.STRING)
    public String requiredCodeType;
}
