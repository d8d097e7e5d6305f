/*
 * Carries the result of a sign call: a session id, a random value, a serial number, PKCS7
 * signature data, extra data and a reserve string. initWithJSONObject fills all six fields from
 * their JSON keys, and toJSONObject writes them back under the same keys. For Parcel transport the
 * order is session id, random, serial number, signature, extra data and reserve, used both by
 * writeToParcel and by the Parcel constructor. Each missing JSON key becomes "" rather than null.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign method return object
 */
public class SignResult extends BaseResult
        implements Parcelable {
    public static final Creator<SignResult> CREATOR = new Creator<SignResult>() {
        public final SignResult createFromParcel(Parcel parcel) {
            return new SignResult(parcel);
        }

        public final SignResult[] newArray(int i) {
            return new SignResult[i];
        }
    };

    private String mExtraData;
    private String mRandom;
    private String mReserve;
    private String mSerialNumber;
    private String mSessionId;
    /**
     * 对指定数据的PKCS7签名信息。
     */
    private String mSignPKCS7Info;

    public SignResult() {
    }

    /**
     * The six reads must follow writeToParcel's order exactly, which is not the order the fields
     * are declared in; one misplaced read shifts every later value into the wrong field.
     */
    public SignResult(Parcel parcel) {
        mSessionId = parcel.readString();
        mRandom = parcel.readString();
        mSerialNumber = parcel.readString();
        mSignPKCS7Info = parcel.readString();
        mExtraData = parcel.readString();
        mReserve = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取附加数据
     *
     * @return String
     */
    public String getExtraData() {
        return mExtraData;
    }

    public String getRandom() {
        return mRandom;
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

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * 获取对指定数据的PKCS7签名信息。
     *
     * @return String
     */
    public String getSignPKCS7Info() {
        return mSignPKCS7Info;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        setSessionId(jsonObject.optString("sessionId", ""));
        setRandom(jsonObject.optString("random", ""));
        setSerialNumber(jsonObject.optString("serialNumber", ""));
        // The JSON key is "signPkcs7Info", in mixed case unlike the field name mSignPKCS7Info.
        // Because keys are case-sensitive, "signPKCS7Info" in the input would leave the field as
        // "".
        setSignPKCS7Info(jsonObject.optString("signPkcs7Info", ""));
        setExtraData(jsonObject.optString("extraData", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setExtraData(String extraData) {
        mExtraData = extraData;
    }

    public void setRandom(String random) {
        mRandom = random;
    }

    public void setReserve(String reserve) {
        mReserve = reserve;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setSignPKCS7Info(String signPKCS7Info) {
        mSignPKCS7Info = signPKCS7Info;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        // A field that is null is omitted, since org.json removes a key put with null. If an
        // exception interrupts the sequence, the keys put before it stay and the object is still
        // returned.
        try {
            jsonObject.put("sessionId", mSessionId);
            jsonObject.put("random", mRandom);
            jsonObject.put("serialNumber", mSerialNumber);
            jsonObject.put("signPkcs7Info", mSignPKCS7Info);
            jsonObject.put("extraData", mExtraData);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "SignResult{"
                + "mSessionId='" + mSessionId + '\''
                + ", mRandom='" + mRandom + '\''
                + ", mSerialNumber='" + mSerialNumber + '\''
                + ", mSignPKCS7Info='" + mSignPKCS7Info + '\''
                + ", mExtraData='" + mExtraData + '\''
                + ", mReserve='" + mReserve + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order defines the Parcel layout that the Parcel constructor reads back.
        parcel.writeString(mSessionId);
        parcel.writeString(mRandom);
        parcel.writeString(mSerialNumber);
        parcel.writeString(mSignPKCS7Info);
        parcel.writeString(mExtraData);
        parcel.writeString(mReserve);
    }
}
