/*
 * Stand-in for the Alipay "inside" SDK's helper com.alipay.android.phone.inside.barcode.util.M2Util (not served by any
 * registry): turns one fetched batch into the batch the phone keeps, with the payability and business content of the
 * token it was asked for.
 */
package com.alipay.android.phone.inside.barcode.util;

import com.alipay.android.phone.inside.barcode.M2Manager;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.BizTokenCodeInfo;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.EncodeBizTokenInfo;

import java.util.ArrayList;
import java.util.Map;

public final class M2Util {
    private M2Util() {
    }

    public static M2Manager.M2BatchCode toBatchCode(BizTokenCodeInfo info, Map<String, EncodeBizTokenInfo> asked) {
        M2Manager.M2BatchCode batch = new M2Manager.M2BatchCode();
        batch.bizToken = info.bizToken;
        batch.batchId = info.batchId;
        batch.expireTime = info.expireTime;
        batch.iv = info.iv;
        batch.codes = info.codes == null ? new ArrayList<String>() : new ArrayList<>(info.codes);
        EncodeBizTokenInfo token = asked.get(info.bizToken);
        if (token != null) {
            batch.canPay = token.canPay;
            batch.extInfo = token.extInfo;
        }
        return batch;
    }
}
