package com.velnevio.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Carries either a value or an error. The no-arg constructor leaves both null.
 */
@Keep
public class Result<T> implements Parcelable {
    public static final Parcelable.Creator<Result<?>> CREATOR
            = new Parcelable.Creator<Result<?>>() {
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    /**
     * Instantiates a new result when the operation did not throw
     *
     * @param object the object
     */
    public Result(T object) {
        this.mObject = object;
        this.mException = null;
    }

    /**
     * Instantiates a new result when the operation throws
     *
     * @param exception the exception
     */
    public Result(Throwable exception) {
        this.mObject = null;
        this.mException = exception;
    }

    /**
     * Instantiates a new result.
     */
    public Result() {
        this.mObject = null;
        this.mException = null;
    }

    /**
     * Retrieves error.
     *
     * @return the error
     */
    public Throwable getError() {
        return this.mException;
    }

    /**
     * Retrieves the value.
     *
     * @return the value
     */
    public T getValue() {
        return this.mObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The value is written before the error, and both readers depend on that order.
        dest.writeValue(mObject);
        dest.writeValue(mException);
    }

    /**
     * Read from parcel.
     *
     * @param source the source
     */
    public void readFromParcel(Parcel source) {
        // Values are resolved with the class loader of this package's DigitalKeyData. The error is
        // read with the default loader.
        mObject = (T) source.readValue(DigitalKeyData.class.getClassLoader());
        mException = (Throwable) source.readValue(null);
    }

    /**
     * Instantiates a new result.
     *
     * @param in the in
     */
    public Result(Parcel in) {
        readFromParcel(in);
    }

    private T mObject = null;
    private Throwable mException = null;

}
