/*
 * Carries a device serial number and a reserve string returned by a serial number query,
 * converting them to and from JSON and Parcel. JSON uses the keys "serialNumber" and "reserve".
 * The Parcel format writes the serial number before the reserve, which is the opposite of the
 * field declaration order, and the constructor must follow the write order.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuerySerialNumberResult extends BaseResult
        implements Parcelable {
    public static final Creator<QuerySerialNumberResult> CREATOR = new Creator<QuerySerialNumberResult>() {
        public final QuerySerialNumberResult createFromParcel(Parcel parcel) {
            return new QuerySerialNumberResult(parcel);
        }

        public final QuerySerialNumberResult[] newArray(int i) {
            return new QuerySerialNumberResult[i];
        }
    };
    
    private String mReserve;
    private String mSerialNumber;
    
    public QuerySerialNumberResult() {
    }

    /**
     * Follows writeToParcel's order, serialNumber then reserve, not the order in which the fields
     * are declared.
     */
    public QuerySerialNumberResult(Parcel parcel) {
        mSerialNumber = parcel.readString();
        mReserve = parcel.readString();
    }

    @Override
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

    /**
     * 获取智能终端设备唯一物理识别号
     *
     * @return String
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Missing keys are stored as "" rather than null. A null object returns before either
        // setter runs, so fields keep their earlier values.
        setSerialNumber(jsonObject.optString("serialNumber", ""));
        setReserve(jsonObject.optString("reserve", ""));
    }

    public void setReserve(String reserve) {
        mReserve = reserve;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null field is dropped from the output rather than written as JSON null. On a
            // JSONException the trace is printed and whatever was already put is returned.
            jsonObject.put("serialNumber", mSerialNumber);
            jsonObject.put("reserve", mReserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "QuerySerialNumberResult{"
                + "mSerialNumber='" + mSerialNumber + '\''
                + ", mReserve='" + mReserve + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mSerialNumber);
        parcel.writeString(mReserve);
    }
}
