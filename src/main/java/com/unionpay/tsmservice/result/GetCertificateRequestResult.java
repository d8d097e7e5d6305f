/*
 * Holds the serial number, PKCS10 info, extra data and reserve strings returned for a
 * certificate-request call. initWithJSONObject and toJSONObject map them to the keys serialNumber,
 * PKCS10Info, extraData and reserve. The Parcel constructor reads them in the same order that
 * writeToParcel writes them: serialNumber, PKCS10Info, extraData, reserve. CREATOR rebuilds
 * instances through that constructor, so the two Parcel methods must change together.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCertificateRequestResult extends BaseResult implements Parcelable {

    private String mSerialNumber;
    private String mPKCS10Info;
    private String mExtraData;
    private String mReserve;

    public GetCertificateRequestResult() {
        
    }

    public GetCertificateRequestResult(Parcel parcel) {

        // The order is fixed by writeToParcel; reading one string out of place shifts every later
        // field, so mPKCS10Info would receive the extra data.
        mSerialNumber = parcel.readString();
        mPKCS10Info = parcel.readString();
        mExtraData = parcel.readString();
        mReserve = parcel.readString();
    }

    public String getExtraData() {
        return mExtraData;
    }

    public String getPKCS10Info() {
        return mPKCS10Info;
    }

    public String getReserve() {
        return mReserve;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

        // Null input leaves all four fields as they were, and each missing key becomes "" rather
        // than null.
        if (jsonObject == null)
            return;

        // Keys are case-sensitive: serialNumber is camel case while PKCS10Info starts with
        // capitals. toJSONObject uses the same spellings, so its output parses back to the same
        // values.
        setSerialNumber(jsonObject.optString("serialNumber", ""));
        setPKCS10Info(jsonObject.optString("PKCS10Info", ""));
        setExtraData(jsonObject.optString("extraData", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setExtraData(String extraData) {
        this.mExtraData = extraData;
    }

    public void setPKCS10Info(String PKCS10Info) {
        this.mPKCS10Info = PKCS10Info;
    }

    public void setReserve(String reserve) {
        this.mReserve = reserve;
    }

    public void setSerialNumber(String serialNumber) {
        this.mSerialNumber = serialNumber;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        // Errors from put are printed, not thrown, so the returned object may hold only the keys
        // written before the failure.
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

    public static final Creator<GetCertificateRequestResult> CREATOR = new Creator<GetCertificateRequestResult>() {
        @Override
        public final GetCertificateRequestResult createFromParcel(Parcel source) {
            return new GetCertificateRequestResult(source);
        }

        @Override
        public final GetCertificateRequestResult[] newArray(int size) {
            return new GetCertificateRequestResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the same four-string order that the Parcel constructor reads.
        dest.writeString(mSerialNumber);
        dest.writeString(mPKCS10Info);
        dest.writeString(mExtraData);
        dest.writeString(mReserve);
    }

    @Override
    public String toString() {
        return "GetCertificateRequestResult{" +
                "mSerialNumber='" + mSerialNumber + '\'' +
                ", mPKCS10Info='" + mPKCS10Info + '\'' +
                ", mExtraData='" + mExtraData + '\'' +
                ", mReserve='" + mReserve + '\'' +
                '}';
    }
}
