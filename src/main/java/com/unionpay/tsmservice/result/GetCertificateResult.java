/*
 * Holds five strings returned for a certificate query: serial number, certCN, certDN, certExp and
 * reserve. They are loaded from JSON with matching keys and written back to JSON with the same
 * keys. They travel through a Parcel in a fixed order (serialNumber, certCN, certDN, certExp,
 * reserve) that the Parcel constructor and writeToParcel share. CREATOR uses the Parcel
 * constructor to rebuild instances on the receiving side.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCertificateResult extends BaseResult implements Parcelable {

    private String mSerialNumber;
    private String mCertCN;
    private String mCertDN;
    private String mCertExp;
    private String mReserve;

    public GetCertificateResult() {
        
    }

    /**
     * Five reads in writeToParcel's order; adding a field means adding it at the same position in
     * both methods.
     */
    public GetCertificateResult(Parcel parcel) {

        mSerialNumber = parcel.readString();
        mCertCN = parcel.readString();
        mCertDN = parcel.readString();
        mCertExp = parcel.readString();
        mReserve = parcel.readString();
    }

    public String getCertCN() {
        return mCertCN;
    }

    public String getCertDN() {
        return mCertDN;
    }

    public String getCertExp() {
        return mCertExp;
    }

    public String getReserve() {
        return mReserve;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

        // Returning early leaves the previous values in place, which are null on a new instance.
        if (jsonObject == null)
            return;

        // optString with a default of "" gives an empty field for any absent key rather than null.
        setSerialNumber(jsonObject.optString("serialNumber", ""));
        setCertCN(jsonObject.optString("certCN", ""));
        setCertDN(jsonObject.optString("certDN", ""));
        setCertExp(jsonObject.optString("certExp", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setCertCN(String certCN) {
        this.mCertCN = certCN;
    }

    public void setCertDN(String certDN) {
        this.mCertDN = certDN;
    }

    public void setCertExp(String certExp) {
        this.mCertExp = certExp;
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
        // A failing put is only logged, so the returned object can lack the keys after it.
        try {
            jsonObject.put("serialNumber", mSerialNumber);
            jsonObject.put("certCN", mCertCN);
            jsonObject.put("certDN", mCertDN);
            jsonObject.put("certExp", mCertExp);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static final Creator<GetCertificateResult> CREATOR = new Creator<GetCertificateResult>() {
        @Override
        public final GetCertificateResult createFromParcel(Parcel source) {
            return new GetCertificateResult(source);
        }

        @Override
        public final GetCertificateResult[] newArray(int size) {
            return new GetCertificateResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order must stay in step with the reads in the Parcel constructor.
        dest.writeString(mSerialNumber);
        dest.writeString(mCertCN);
        dest.writeString(mCertDN);
        dest.writeString(mCertExp);
        dest.writeString(mReserve);
    }

    @Override
    public String toString() {
        return "GetCertificateResult{" +
                "mSerialNumber='" + mSerialNumber + '\'' +
                ", mCertCN='" + mCertCN + '\'' +
                ", mCertDN='" + mCertDN + '\'' +
                ", mCertExp='" + mCertExp + '\'' +
                ", mReserve='" + mReserve + '\'' +
                '}';
    }
}
