/*
 * A result type with no fields of its own. JSON parsing ignores its input, toJSONObject returns an
 * empty object, and the Parcel constructor and writeToParcel read and write nothing, so a
 * parcelled instance carries no data beyond its type.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CreateMKSSDResult extends BaseResult implements Parcelable {

    public CreateMKSSDResult() {
        
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    public CreateMKSSDResult(Parcel parcel) {

    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) {

    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();

        return jsonObject;
    }

    public static final Creator<CreateMKSSDResult> CREATOR = new Creator<CreateMKSSDResult>() {
        @Override
        public final CreateMKSSDResult createFromParcel(Parcel source) {
            return new CreateMKSSDResult(source);
        }

        @Override
        public final CreateMKSSDResult[] newArray(int size) {
            return new CreateMKSSDResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
