/*
 * Represents the result of a TA update that carries no data of its own. The JSON conversion yields
 * an empty object and reads nothing, and the Parcel form writes and reads nothing, so any instance
 * serializes the same way.
 */
package com.unionpay.tsmservice.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * UpdateTA method return object
 */
public class UpdateTAResult extends BaseResult
        implements Parcelable {
    public static final Creator<UpdateTAResult> CREATOR = new Creator<UpdateTAResult>() {
        public final UpdateTAResult createFromParcel(Parcel parcel) {
            return new UpdateTAResult(parcel);
        }

        public final UpdateTAResult[] newArray(int i) {
            return new UpdateTAResult[i];
        }
    };

    public UpdateTAResult() {
    }

    /**
     * Reads nothing, which matches writeToParcel writing nothing; if fields are added, both sides
     * need reads and writes in the same order.
     */
    public UpdateTAResult(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores its input entirely, including null, because the class has no fields to fill.
     */
    @Override
    public void initWithJSONObject(JSONObject jsonObject) {
    }

    @Override
    public JSONObject toJSONObject() {
        return new JSONObject();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

}
