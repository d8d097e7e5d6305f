/*
 * Holds the reserve string returned after a PIN is set, and converts it to and from JSON under the
 * "reserve" key and to and from a Parcel as one string. The Parcel constructor and writeToParcel
 * must handle the same single value in the same order.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPINResult extends BaseResult
        implements Parcelable {
    public final static Parcelable.Creator<SetPINResult> CREATOR = new Parcelable.Creator<SetPINResult>() {
        public final SetPINResult createFromParcel(Parcel parcel) {
            return new SetPINResult(parcel);
        }

        public final SetPINResult[] newArray(int i) {
            return new SetPINResult[i];
        }
    };
    private String mReserve;

    public SetPINResult() {
    }

    public SetPINResult(Parcel parcel) {
        mReserve = parcel.readString();
    }

    /**
     * Returns 0 because the Parcel contents hold only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * 获取保留域
     *
     * @return String
     */
    public String getReserve() {
        return mReserve;
    }

    public void initWithJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // An absent key yields "" instead of null. A null object leaves mReserve unchanged.
        setReserve(jsonObject.optString("reserve", ""));
    }

    /**
     * 设置保留域
     *
     * @param reserve
     */
    public void setReserve(String reserve) {
        mReserve = reserve;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With mReserve null, org.json removes the key, so toJSONObject returns {}.
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String toString() {
        return "SetPINResult{"
                + "mReserve='" + mReserve + '\''
                + '}';
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mReserve);
    }
}
