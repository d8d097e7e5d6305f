/*
 * Stand-in for the Alipay OTP RPC facade com.alipay.android.phone.inside.barcode.rpc.MobileDeviceFacade (not served by any
 * registry): asks the server for the pay-code seed of this device.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import com.alipay.android.phone.inside.barcode.rpc.otp.InitDeviceResultPB;
import com.alipay.android.phone.inside.barcode.rpc.otp.MobileTokenReq2PB;

public interface MobileDeviceFacade {
    InitDeviceResultPB initDeviceEncrypted2(MobileTokenReq2PB req);
}
