/*
 * Holds three byte arrays that are passed in together at construction and read back through one
 * getter each; there are no setters, so the fields keep the same references after construction.
 */
package com.velnevio.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public final class DigitalKeySignatureResult implements Parcelable {
    private byte mSignatureDataFields[];
    private byte mSignatureResponse[];
    private byte mOEMAppData[];

    /**
     * Stores the caller's arrays by reference without copying them, so a later change to a
     * passed-in array, or to one returned by a getter, is seen through this object.
     */
    public DigitalKeySignatureResult(byte sigDataFields[], byte sigResponseFields[], byte oemAppData[]) {
        mSignatureDataFields = sigDataFields;
        mSignatureResponse = sigResponseFields;
        mOEMAppData = oemAppData;
    }

    private DigitalKeySignatureResult(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getOEMAppData() {
        return mOEMAppData;
    }

    public byte[] getSignatureDataFields() {
        return mSignatureDataFields;
    }

    public byte[] getSignatureResponse() {
        return mSignatureResponse;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Creator<DigitalKeySignatureResult> CREATOR = new Creator<DigitalKeySignatureResult>() {
        @Override
        public DigitalKeySignatureResult createFromParcel(Parcel parcel) {
            return new DigitalKeySignatureResult(parcel);
        }

        @Override
        public DigitalKeySignatureResult[] newArray(int size) {
            return new DigitalKeySignatureResult[size];
        }
    };
}
