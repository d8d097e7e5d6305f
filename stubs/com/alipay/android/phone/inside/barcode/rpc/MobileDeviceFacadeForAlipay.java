/*
 * Stand-in for the Alipay OTP RPC facade com.alipay.android.phone.inside.barcode.rpc.MobileDeviceFacadeForAlipay (not served
 * by any registry): the operation type of the seed request.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import com.alipay.android.phone.inside.barcode.rpc.otp.InitDeviceResultPB;
import com.alipay.android.phone.inside.barcode.rpc.otp.MobileTokenReq2PB;
import com.alipay.mobile.framework.service.annotation.OperationType;

public interface MobileDeviceFacadeForAlipay extends MobileDeviceFacade {
    @OperationType("alipay.mobile.otp.initDeviceEncrypted2.pb")
    InitDeviceResultPB initDeviceEncrypted2(MobileTokenReq2PB req);
}
