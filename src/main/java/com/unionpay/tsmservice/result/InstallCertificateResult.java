/*
 * Carries the one reserve string returned for a certificate install. It converts that string to
 * and from JSON under the key reserve, and to and from a Parcel, where the Parcel constructor used
 * by CREATOR reads the single string that writeToParcel writes.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallCertificateResult extends BaseResult implements Parcelable {

    private String mReserve;

    public InstallCertificateResult() {
        
    }

    public InstallCertificateResult(Parcel parcel) {

        mReserve = parcel.readString();
    }

    public String getReserve() {
        return mReserve;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

        // Null input leaves mReserve unchanged, and a missing reserve key sets it to "".
        if (jsonObject == null)
            return;

        setReserve(jsonObject.optString("reserve", ""));
    }


    public void setReserve(String reserve) {
        this.mReserve = reserve;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        // A JSONException is printed and swallowed, so callers always get an object back.
        try {
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static final Creator<InstallCertificateResult> CREATOR = new Creator<InstallCertificateResult>() {
        @Override
        public final InstallCertificateResult createFromParcel(Parcel source) {
            return new InstallCertificateResult(source);
        }

        @Override
        public final InstallCertificateResult[] newArray(int size) {
            return new InstallCertificateResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The one string written here is the one readString in the Parcel constructor.
        dest.writeString(mReserve);
    }

    @Override
    public String toString() {
        return "InstallCertificateResult{" +
                "mReserve='" + mReserve + '\'' +
                '}';
    }
}
