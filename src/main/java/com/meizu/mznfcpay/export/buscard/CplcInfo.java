/*
 * Gson-mapped CPLC reply that extends the raw BaseRet, so besides cplc, seid and the wallet
 * version code it also carries result_code, result_msg and an untyped data field.
 */
package com.meizu.mznfcpay.export.buscard;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CplcInfo extends BaseRet {
    public String cplc;
    public String seid;
    @SerializedName("wallet_version_code")
    public String mzPayVersionCode;

    @Override
    public String toString() {
        return "CplcInfo{" +
                "cplc='" + cplc + '\'' +
                ", seid='" + seid + '\'' +
                ", mzPayVersionCode='" + mzPayVersionCode + '\'' +
                '}';
    }
}
