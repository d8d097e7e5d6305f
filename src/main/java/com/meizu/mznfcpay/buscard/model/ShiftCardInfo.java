/*
 * Describes a card record as Gson decodes it: the card instance id, lock state, this device's
 * serial number and IMEI, a destination serial number and IMEI, an order id and an upload time.
 * debugNewInstance fills a sample with fixed values plus the current device's serial and IMEI.
 */
package com.meizu.mznfcpay.buscard.model;

import android.content.Context;
import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.meizu.cloud.common.util.Machine;

@Keep
public class ShiftCardInfo {
    @SerializedName("instance_id")
    public String aid;
    public boolean locked;
    public String sn;
    public String imei;
    @SerializedName("dest_sn")
    public String destSn;
    @SerializedName("dest_imei")
    public String destImei;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("upload_time")
    public double uploadTime;

    /**
     * Leaves out sn and destSn.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("aid:").append(aid);
        sb.append('/').append("imei:").append(imei);
        sb.append('/').append("desc imei:").append(destImei);
        sb.append('/').append("locked:").append(locked);
        sb.append('/').append("orderId:").append(orderId);
        sb.append('/').append("uploadTime:").append(uploadTime);
        return sb.toString();
    }

    /**
     * Returns null for a null context. Otherwise it sets only aid, sn, imei, locked and orderId;
     * the dest fields and uploadTime keep their defaults.
     */
    public static ShiftCardInfo debugNewInstance(Context context){
        if (context == null) {
            return null;
        }
        ShiftCardInfo shiftCardInfo = new ShiftCardInfo();
        shiftCardInfo.aid = "535A542E57414C4C45542E454E56";
        shiftCardInfo.sn = Machine.getSn(context);
        shiftCardInfo.imei = Machine.getImei(context);
        shiftCardInfo.locked = false;
        shiftCardInfo.orderId = "00022020755042017090216512982858";

        return shiftCardInfo;
    }
}
