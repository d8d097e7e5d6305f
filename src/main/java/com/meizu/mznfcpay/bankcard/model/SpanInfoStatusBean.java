package com.meizu.mznfcpay.bankcard.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;

/**
 * One span (a bank card the issuer offers for this phone) with its adding state: 0 waiting,
 * 1 adding, 2 added, 3 adding failed (errorMessage says why).
 */
@Keep
public class SpanInfoStatusBean implements Parcelable {
    public GetSpanListResp.Value.SpanInfo spanInfo;
    public int status;
    /**
     * May stay null; writeString and readString carry a null through.
     */
    public String errorMessage;

    public SpanInfoStatusBean(GetSpanListResp.Value.SpanInfo spanInfo, int status) {
        this.spanInfo = spanInfo;
        this.status = status;
    }

    protected SpanInfoStatusBean(Parcel in) {
        // Read order must match writeToParcel: span, status, then message. The SpanInfo class
        // loader is needed for the nested parcelable.
        spanInfo = in.readParcelable(GetSpanListResp.Value.SpanInfo.class.getClassLoader());
        status = in.readInt();
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor.
        dest.writeParcelable(spanInfo, flags);
        dest.writeInt(status);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpanInfoStatusBean> CREATOR = new Creator<SpanInfoStatusBean>() {
        @Override
        public SpanInfoStatusBean createFromParcel(Parcel in) {
            return new SpanInfoStatusBean(in);
        }

        @Override
        public SpanInfoStatusBean[] newArray(int size) {
            return new SpanInfoStatusBean[size];
        }
    };
}
