/*
 * Carries the outcome of one car control command: an id, a command status, a numeric code and a
 * message. It also has a flag for whether the command was a remote control operation, and it can
 * be passed in a Parcel.
 */
package com.meizu.mznfcpay.carkey.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.mznfcpay.common.constant.CarKeyConstants;

import androidx.annotation.Keep;

/**
 * 车控操作执行结果
 */
@Keep
public class CarCtrlResult implements Parcelable {
    private int id;
    // 命令状态
    private String cmdStatus;
    // 错误码
    private int code;
    // 结果描述
    private String message;
    // 是否是远程车控
    private boolean isRke;

    /**
     * isRke is not a constructor argument; it stays false until setRke is called.
     */
    public CarCtrlResult(int id, String cmdStatus, int code, String message) {
        this.id = id;
        this.cmdStatus = cmdStatus;
        this.code = code;
        this.message = message;
    }

    public void setRke(boolean rke) {
        isRke = rke;
    }

    public String getCmdStatus() {
        return cmdStatus;
    }

    public int getCode() {
        return code;
    }


    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }


    /**
     * Success is decided by the code alone, which must equal the SUCCESS result status code;
     * cmdStatus is not checked.
     */
    public boolean isSuccess() {
        return getCode() == CarKeyConstants.ResultStatus.SUCCESS.getCode();
    }

    public boolean isRke() {
        return isRke;
    }

    @Override
    public String toString() {
        return "CarCtrlResult{" +
                "id=" + id +
                ", cmdStatus='" + cmdStatus + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", isRke='" + isRke + '\'' +
                '}';
    }

    public CarCtrlResult(Parcel in) {
        this.id = in.readInt();
        this.cmdStatus = in.readString();
        this.code = in.readInt();
        this.message = in.readString();
        // The boolean travels as an int, with nonzero meaning true, matching the 1 or 0 that
        // writeToParcel writes; the read order must match the write order field for field.
        this.isRke = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cmdStatus);
        dest.writeInt(this.code);
        dest.writeString(this.message);
        dest.writeInt(this.isRke ? 1 : 0);
    }

    public static final Creator<CarCtrlResult> CREATOR = new Creator<CarCtrlResult>() {
        @Override
        public CarCtrlResult createFromParcel(Parcel source) {
            return new CarCtrlResult(source);
        }

        @Override
        public CarCtrlResult[] newArray(int size) {
            return new CarCtrlResult[size];
        }
    };
}
