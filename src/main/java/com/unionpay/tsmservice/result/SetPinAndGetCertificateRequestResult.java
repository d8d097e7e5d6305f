/*
 * Carries the result of setting a PIN and requesting a certificate: a serial number, PKCS10 data,
 * extra data and a reserve string. initWithJSONObject and toJSONObject use the same four keys,
 * where "PKCS10Info" keeps its upper-case prefix and must match exactly because JSON keys are
 * case-sensitive. The Parcel format writes serial number, PKCS10 info, extra data, then reserve,
 * and the Parcel constructor reads them back in that same order. Parsed fields hold "" rather than
 * null when their keys are absent.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPinAndGetCertificateRequestResult extends BaseResult
        implements Parcelable {
    public final static Parcelable.Creator<SetPinAndGetCertificateRequestResult> CREATOR = new Parcelable.Creator<SetPinAndGetCertificateRequestResult>() {
        public final SetPinAndGetCertificateRequestResult createFromParcel(Parcel parcel) {
            return new SetPinAndGetCertificateRequestResult(parcel);
        }

        public final SetPinAndGetCertificateRequestResult[] newArray(int i) {
            return new SetPinAndGetCertificateRequestResult[i];
        }
    };
    private String mExtraData;
    private String mPKCS10Info;
    private String mReserve;
    private String mSerialNumber;

    public SetPinAndGetCertificateRequestResult() {
    }

    /**
     * The four reads follow the write order in writeToParcel, which differs from the order the
     * fields are declared in; reordering either side alone mixes the values up.
     */
    public SetPinAndGetCertificateRequestResult(Parcel parcel) {
        mSerialNumber = parcel.readString();
        mPKCS10Info = parcel.readString();
        mExtraData = parcel.readString();
        mReserve = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * 获取附加数据信息
     *
     * @return String
     */
    public String getExtraData() {
        return mExtraData;
    }

    /**
     * 获取PKCS10格式数据
     *
     * @return String
     */
    public String getPKCS10Info() {
        return mPKCS10Info;
    }

    /**
     * 获取保留域
     *
     * @return String
     */
    public String getReserve() {
        return mReserve;
    }

    /**
     * 获取智能终端设备唯一物理识别号
     *
     * @return String
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void initWithJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        setSerialNumber(jsonObject.optString("serialNumber", ""));
        // The key is "PKCS10Info", with an upper-case prefix; input sending "pkcs10Info" would not
        // match and the field would become "".
        setPKCS10Info(jsonObject.optString("PKCS10Info", ""));
        setExtraData(jsonObject.optString("extraData", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setExtraData(String extraData) {
        mExtraData = extraData;
    }

    public void setPKCS10Info(String pKCS10Info) {
        mPKCS10Info = pKCS10Info;
    }

    public void setReserve(String reserve) {
        mReserve = reserve;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    /**
     * Keys for null fields are left out because org.json removes a key put with null. If an
     * exception interrupts the sequence, the keys put before it remain and the object is still
     * returned.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serialNumber", mSerialNumber);
            jsonObject.put("PKCS10Info", mPKCS10Info);
            jsonObject.put("extraData", mExtraData);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String toString() {
        return "SetPinAndGetCertificateRequestResult{"
                + "mSerialNumber='" + mSerialNumber + '\''
                + ", mPKCS10Info='" + mPKCS10Info + '\''
                + ", mExtraData='" + mExtraData + '\''
                + ", mReserve='" + mReserve + '\''
                + '}';
    }

    /**
     * The order here defines the Parcel layout that the Parcel constructor depends on.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mSerialNumber);
        parcel.writeString(mPKCS10Info);
        parcel.writeString(mExtraData);
        parcel.writeString(mReserve);
    }
}
