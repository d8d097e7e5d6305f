/*
 * Holds an integer mobile key type and a reserve string returned for a key-type query, converting
 * them between JSON and a Parcel. Unlike the string fields, the type is read with optInt and
 * written with writeInt. Both sides of the Parcel must therefore treat the first value as an int,
 * followed by the string.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSupportMobileKeyTypeResult extends BaseResult implements Parcelable {

    /**
     * Defaults to 0, both on a new instance and when the JSON lacks mobileKeyType.
     */
    private int mMobileKeyType;
    private String mReserve;

    public GetSupportMobileKeyTypeResult() {
        
    }

    public GetSupportMobileKeyTypeResult(Parcel parcel) {

        // The int must be read before the string because writeToParcel writes them in that order.
        mMobileKeyType = parcel.readInt();
        mReserve = parcel.readString();
    }

    public int getMobileKeyType() {
        return mMobileKeyType;
    }

    public String getReserve() {
        return mReserve;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

        if (jsonObject == null)
            return;

        // optInt returns 0 for an absent key and also converts a numeric string, so "2" gives 2; a
        // value it cannot convert gives 0.
        setMobileKeyType(jsonObject.optInt("mobileKeyType", 0));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setMobileKeyType(int mobileKeyType) {
        this.mMobileKeyType = mobileKeyType;
    }

    public void setReserve(String reserve) {
        this.mReserve = reserve;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The int is put as a number, so parsing this object with initWithJSONObject yields
            // the same type.
            jsonObject.put("mobileKeyType", mMobileKeyType);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static final Creator<GetSupportMobileKeyTypeResult> CREATOR = new Creator<GetSupportMobileKeyTypeResult>() {
        @Override
        public final GetSupportMobileKeyTypeResult createFromParcel(Parcel source) {
            return new GetSupportMobileKeyTypeResult(source);
        }

        @Override
        public final GetSupportMobileKeyTypeResult[] newArray(int size) {
            return new GetSupportMobileKeyTypeResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mMobileKeyType);
        dest.writeString(mReserve);
    }

    @Override
    public String toString() {
        return "GetSupportMobileKeyTypeResult{" +
                "mMobileKeyType=" + mMobileKeyType +
                ", mReserve='" + mReserve + '\'' +
                '}';
    }
}
