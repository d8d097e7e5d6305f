/*
 * Carries the reserve string returned after preload cap data is reported. JSON and Parcel handling
 * both cover only this field. initWithJSONObject and toJSONObject share the "reserve" key, and the
 * Parcel constructor must read in the same order writeToParcel writes. A result parsed from JSON
 * holds "" rather than null when the key is missing.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyPreloadCapDataResult extends BaseResult
        implements Parcelable {
    public static final Creator<NotifyPreloadCapDataResult> CREATOR = new Creator<NotifyPreloadCapDataResult>() {
        public final NotifyPreloadCapDataResult createFromParcel(Parcel parcel) {
            return new NotifyPreloadCapDataResult(parcel);
        }

        public final NotifyPreloadCapDataResult[] newArray(int i) {
            return new NotifyPreloadCapDataResult[i];
        }
    };
    private String mReserve;

    public NotifyPreloadCapDataResult() {
    }

    /**
     * Mirrors writeToParcel, which writes exactly one string; a mismatch would shift every value
     * read after it.
     */
    public NotifyPreloadCapDataResult(Parcel parcel) {
        mReserve = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取保留域
     *
     * @return
     */
    public String getReserve() {
        return mReserve;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // For example, an input of {} sets mReserve to "". A null input returns early and sets
        // nothing.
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

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // If mReserve is null, put removes the key, so the output omits "reserve" instead of
            // holding a JSON null. Any JSONException is printed and the object built so far is
            // returned.
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "NotifyPreloadCapDataResult{"
                + "mReserve='" + mReserve + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mReserve);
    }
}
