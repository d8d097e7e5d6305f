/*
 * Holds an int result code and a byte payload for passing between processes as a Parcelable. The
 * Parcel constructor must read the fields in the same order that writeToParcel writes them: the
 * int first, then the array.
 */
package com.ixlano.eidapi;

import android.os.Parcel;
import android.os.Parcelable;

public class EidResult implements Parcelable {
    public int resultCode;
    public byte[] resultData;

    public EidResult() {}

    public EidResult(Parcel in) {
        resultCode = in.readInt();
        // If a null array was written, createByteArray returns null here, so resultData can be
        // null after unparceling.
        resultData = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeByteArray(resultData);
    }

    public static final Creator<EidResult> CREATOR = new Creator<EidResult>() {
        @Override
        public EidResult createFromParcel(Parcel in) {
            return new EidResult(in);
        }

        @Override
        public EidResult[] newArray(int size) {
            return new EidResult[size];
        }
    };
}
