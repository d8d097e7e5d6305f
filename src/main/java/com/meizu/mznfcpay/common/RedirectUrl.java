/*
 * Holds a display text paired with a URL and moves them between Android components as a
 * Parcelable. CREATOR rebuilds instances through the Parcel constructor, and getDecodedUrl returns
 * the URL with its percent escapes undone.
 */
package com.meizu.mznfcpay.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@Keep
public class RedirectUrl implements Parcelable {
    public static final Parcelable.Creator<RedirectUrl> CREATOR = new Creator<RedirectUrl>() {
        @Override
        public RedirectUrl createFromParcel(Parcel in) {
            return new RedirectUrl(in);
        }

        @Override
        public RedirectUrl[] newArray(int size) {
            return new RedirectUrl[size];
        }
    };
    public String text;
    public String url;

    public RedirectUrl(String text, String url) {
        this.text = text;
        this.url = url;
    }

    /**
     * Reads text and then url, the same order writeToParcel writes them; changing the order on
     * either side would swap the two fields.
     */
    public RedirectUrl(Parcel in) {
        text = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDecodedUrl() {
        try {
            // Decodes as form-encoded text, so "a%20b+c" becomes "a b c"; a null url throws
            // NullPointerException, which is caught, and the raw url is returned.
            return URLDecoder.decode(url, "utf-8");
        } catch (NullPointerException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(url);
    }
}
