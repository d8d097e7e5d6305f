/*
 * Wraps a list of transaction records so the whole list can be passed between Android components
 * as one Parcelable, leaving each element to TransQuerySeRecord's own parceling.
 */
package com.meizu.cardwallet.data.snbdata;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import java.util.List;

@Keep
public class TransQuerySeRecordResp implements Parcelable {

    private List<TransQuerySeRecord> records;

    public List<TransQuerySeRecord> getRecords() {
        return records;
    }

    public void setRecords(List<TransQuerySeRecord> records) {
        this.records = records;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as length -1, which createTypedArrayList reads back as null, so
        // null survives the round trip; an empty list comes back as an empty ArrayList.
        dest.writeTypedList(this.records);
    }

    public TransQuerySeRecordResp() {
    }

    protected TransQuerySeRecordResp(Parcel in) {
        this.records = in.createTypedArrayList(TransQuerySeRecord.CREATOR);
    }

    public static final Parcelable.Creator<TransQuerySeRecordResp> CREATOR = new Parcelable.Creator<TransQuerySeRecordResp>() {
        @Override
        public TransQuerySeRecordResp createFromParcel(Parcel source) {
            return new TransQuerySeRecordResp(source);
        }

        @Override
        public TransQuerySeRecordResp[] newArray(int size) {
            return new TransQuerySeRecordResp[size];
        }
    };
}
