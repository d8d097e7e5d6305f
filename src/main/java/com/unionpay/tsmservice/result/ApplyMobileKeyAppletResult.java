/*
 * Holds the AID and reserve strings returned for an applet-apply call, and moves them between JSON
 * and an Android Parcel. initWithJSONObject reads the keys AID and reserve, and toJSONObject
 * writes the same keys back. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR uses it to rebuild instances.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMobileKeyAppletResult extends BaseResult implements Parcelable {

    private String mAID;
    private String mReserve;

    public ApplyMobileKeyAppletResult() {
        
    }

    /**
     * Reads AID and then reserve; this order must match writeToParcel, or the two strings come
     * back swapped.
     */
    public ApplyMobileKeyAppletResult(Parcel parcel) {

        mAID = parcel.readString();
        mReserve = parcel.readString();
    }

    public String getAID() {
        return mAID;
    }

    public String getReserve() {
        return mReserve;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

        // A null object leaves the fields unchanged, and a missing key sets the field to the empty
        // string rather than null.
        if (jsonObject == null)
            return;

        setAID(jsonObject.optString("AID", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setAID(String AID) {
        this.mAID = AID;
    }

    public void setReserve(String reserve) {
        this.mReserve = reserve;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        // A JSONException is printed and not rethrown, so callers always get an object back,
        // possibly holding fewer keys.
        try {
            jsonObject.put("AID", mAID);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static final Creator<ApplyMobileKeyAppletResult> CREATOR = new Creator<ApplyMobileKeyAppletResult>() {
        @Override
        public final ApplyMobileKeyAppletResult createFromParcel(Parcel source) {
            return new ApplyMobileKeyAppletResult(source);
        }

        @Override
        public final ApplyMobileKeyAppletResult[] newArray(int size) {
            return new ApplyMobileKeyAppletResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mAID);
        dest.writeString(mReserve);
    }

    @Override
    public String toString() {
        return "ApplyMobileKeyAppletResult{" +
                "mAID='" + mAID + '\'' +
                ", mReserve='" + mReserve + '\'' +
                '}';
    }
}
