/*
 * Holds the CPLC, TEID, SEID and reserve strings returned by a device-info call, and converts them
 * between JSON and a Parcel. JSON uses the keys CPLC, TEID, SEID and reserve in both directions.
 * The Parcel carries the same four strings in that order: writeToParcel writes them, and the
 * Parcel constructor, which CREATOR calls, reads them back.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfoResult extends BaseResult implements Parcelable {

    private String mCPLC;
    private String mTEID;
    private String mSEID;
    private String mReserve;

    public GetDeviceInfoResult() {
        
    }

    /**
     * Reads in the order CPLC, TEID, SEID, reserve; if writeToParcel's order differed, the TEID
     * value could end up in mCPLC.
     */
    public GetDeviceInfoResult(Parcel parcel) {

        mCPLC = parcel.readString();
        mTEID = parcel.readString();
        mSEID = parcel.readString();
        mReserve = parcel.readString();
    }

    public String getCPLC() {
        return mCPLC;
    }

    public String getReserve() {
        return mReserve;
    }

    public String getSEID() {
        return mSEID;
    }

    public String getTEID() {
        return mTEID;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

        // Null input changes nothing, and each missing key becomes "".
        if (jsonObject == null)
            return;

        setCPLC(jsonObject.optString("CPLC", ""));
        setTEID(jsonObject.optString("TEID", ""));
        setSEID(jsonObject.optString("SEID", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setCPLC(String CPLC) {
        this.mCPLC = CPLC;
    }

    public void setReserve(String reserve) {
        this.mReserve = reserve;
    }

    public void setSEID(String SEID) {
        this.mSEID = SEID;
    }

    public void setTEID(String TEID) {
        this.mTEID = TEID;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        // Uses the same keys as initWithJSONObject, so parsing this object back restores the four
        // values; a JSONException is only printed.
        try {
            jsonObject.put("CPLC", mCPLC);
            jsonObject.put("TEID", mTEID);
            jsonObject.put("SEID", mSEID);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static final Creator<GetDeviceInfoResult> CREATOR = new Creator<GetDeviceInfoResult>() {
        @Override
        public final GetDeviceInfoResult createFromParcel(Parcel source) {
            return new GetDeviceInfoResult(source);
        }

        @Override
        public final GetDeviceInfoResult[] newArray(int size) {
            return new GetDeviceInfoResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the four strings in the fixed Parcel order.
        dest.writeString(mCPLC);
        dest.writeString(mTEID);
        dest.writeString(mSEID);
        dest.writeString(mReserve);
    }

    @Override
    public String toString() {
        return "GetDeviceInfoResult{" +
                "mCPLC='" + mCPLC + '\'' +
                ", mTEID='" + mTEID + '\'' +
                ", mSEID='" + mSEID + '\'' +
                ", mReserve='" + mReserve + '\'' +
                '}';
    }
}
