/*
 * Carries the single reserve string returned for an applet-delete call. It converts that string to
 * and from JSON under the key reserve, and to and from a Parcel, where the Parcel constructor used
 * by CREATOR reads the one string that writeToParcel writes.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMobileKeyAppletResult extends BaseResult implements Parcelable {

    private String mReserve;

    public DeleteMobileKeyAppletResult() {
        
    }

    public DeleteMobileKeyAppletResult(Parcel parcel) {

        mReserve = parcel.readString();
    }

    public String getReserve() {
        return mReserve;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

        // Null input keeps the current value, and an absent reserve key yields "" rather than
        // null.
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
        // A JSONException is only printed, so the method still returns an object even if the put
        // fails.
        try {
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static final Creator<DeleteMobileKeyAppletResult> CREATOR = new Creator<DeleteMobileKeyAppletResult>() {
        @Override
        public final DeleteMobileKeyAppletResult createFromParcel(Parcel source) {
            return new DeleteMobileKeyAppletResult(source);
        }

        @Override
        public final DeleteMobileKeyAppletResult[] newArray(int size) {
            return new DeleteMobileKeyAppletResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writing one string here pairs with the single readString in the Parcel constructor.
        dest.writeString(mReserve);
    }

    @Override
    public String toString() {
        return "DeleteMobileKeyAppletResult{" +
                "mReserve='" + mReserve + '\'' +
                '}';
    }
}
