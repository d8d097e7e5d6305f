/*
 * Holds the record of one person a car key is shared with. It also has display helpers that mask
 * the phone number, list the granted ability labels and format the expiry time. Instances cross
 * component boundaries as Parcelables, so the Parcel constructor and writeToParcel share one field
 * order. In list diffing, isSameObject matches items by mailboxIdentifier alone, and
 * hasSameContent compares a subset of the displayed fields.
 */
package com.meizu.mznfcpay.carkey.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.mznfcpay.util.DiffUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import config.AbilityFlags;

import androidx.annotation.Keep;

/**
 * 车主、车友（车钥匙接受者）实体
 * 包含公有方法：获取姓名、手机号、车主是否过期等
 */
@Keep
public class CCCReceiverInfo implements Parcelable, DiffUtils.DiffItem {

    /**
     * Value of receiverStatus that isUnreceived checks for; STS_RECEIVED is the one isReceived
     * checks, and any other status value makes both return false.
     */
    public static int STS_UNRECEIVED = 1;
    public static int STS_RECEIVED = 2;


    private int receiverStatus;
    private String name;
    private String sessionId;
    private String phoneNo;
    private int ability;
    /**
     * Absolute expiry instant in epoch milliseconds: getExpiredStr formats it as a date and
     * isOverdue compares it with the current clock.
     */
    private long periodOfUsed;
    private String sessionStatus;
    private String pinCode;
    private String avatar;
    private String mailboxIdentifier;
    private String cn;
    private String friendKeyId;


    /**
     * Fills sessionId, phoneNo and pinCode with fixed literals and leaves avatar,
     * mailboxIdentifier, cn and friendKeyId null; since isSameObject compares mailboxIdentifier
     * with Objects.equals, any two objects built here match as the same item.
     */
    public CCCReceiverInfo(int receiverStatus, String name, int ability, long timeOfPeriodOfUse, String sessionStatus) {
        this.receiverStatus = receiverStatus;
        this.name = name;
        this.sessionId = "123456";
        this.phoneNo = "13000000000";
        this.ability = ability;
        this.periodOfUsed = timeOfPeriodOfUse;
        this.sessionStatus = sessionStatus;
        this.pinCode = "111111";
    }


    public CCCReceiverInfo(int receiverStatus, String avatar, String name, String phoneNo, int ability, long periodOfUsed, String mailboxIdentifier, String pinCode, String sessionId, String sessionStatus, String cn, String friendKeyId) {
        this.receiverStatus = receiverStatus;
        this.avatar = avatar;
        this.name = name;
        this.phoneNo = phoneNo;
        this.ability = ability;
        this.periodOfUsed = periodOfUsed;
        this.mailboxIdentifier = mailboxIdentifier;
        this.pinCode = pinCode;
        this.sessionId = sessionId;
        this.sessionStatus = sessionStatus;
        this.cn = cn;
        this.friendKeyId = friendKeyId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. sessionId, sessionStatus, cn
     * and friendKeyId are read last.
     */
    public CCCReceiverInfo(Parcel in) {
        this.receiverStatus = in.readInt();
        this.avatar = in.readString();
        this.name = in.readString();
        this.phoneNo = in.readString();
        this.ability = in.readInt();
        this.periodOfUsed = in.readLong();
        this.mailboxIdentifier = in.readString();
        this.pinCode = in.readString();
        this.sessionId = in.readString();
        this.sessionStatus = in.readString();
        this.cn = in.readString();
        this.friendKeyId = in.readString();
    }

    public int getReceiverStatus() {
        return receiverStatus;
    }

    public void setReceiverStatus(int receiverStatus) {
        this.receiverStatus = receiverStatus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Only the exact status text STATUS_SHARING_SESSION_ERROR counts; a null sessionStatus returns
     * false.
     */
    public boolean isSessionError() {
        return Objects.equals(sessionStatus, "STATUS_SHARING_SESSION_ERROR");
    }

    public long getPeriodOfUsed() {
        return periodOfUsed;
    }

    public void setPeriodOfUsed(long periodOfUsed) {
        this.periodOfUsed = periodOfUsed;
    }

    public String getMailboxIdentifier() {
        return mailboxIdentifier;
    }

    public void setMailboxIdentifier(String mailboxIdentifier) {
        this.mailboxIdentifier = mailboxIdentifier;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getFriendKeyId() {
        return friendKeyId;
    }

    public void setFriendKeyId(String friendKeyId) {
        this.friendKeyId = friendKeyId;
    }

    public boolean isReceived() {
        return receiverStatus == STS_RECEIVED;
    }

    public boolean isUnreceived() {
        return receiverStatus == STS_UNRECEIVED;
    }


    /**
     * Builds one label per granted ability, each followed by a separator character, then drops the
     * trailing separator. With both ABILITY_DIGITAL_KEY and ABILITY_REMOTE_CONTROL set, the result
     * is two labels joined by one separator; with neither set, the fixed fallback text is
     * returned. A flag counts only when all of its bits are set in ability.
     */
    public String getAbilityStr() {
        StringBuilder abilityBuilder = new StringBuilder();
        if ((AbilityFlags.ABILITY_DIGITAL_KEY & ability) == AbilityFlags.ABILITY_DIGITAL_KEY) {
            abilityBuilder.append("数字钥匙、");
        }
        if ((AbilityFlags.ABILITY_REMOTE_CONTROL & ability) == AbilityFlags.ABILITY_REMOTE_CONTROL) {
            abilityBuilder.append("远程车控、");
        }
        String abStr;
        if (abilityBuilder.length() < 1) {
            abStr = "无";
        } else {
            abStr = abilityBuilder.substring(0, abilityBuilder.length() - 1).toString();
        }
        return abStr;
    }

    public int getAbility() {
        return ability;
    }

    public void setAbility(int ability) {
        this.ability = ability;
    }


    /**
     * Formats periodOfUsed in the device's default locale and time zone; the non-ASCII prefix in
     * the pattern is copied literally because only ASCII letters are pattern letters. A new
     * formatter is made on each call, so no SimpleDateFormat instance is shared between threads.
     */
    public String getExpiredStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("有效期：yyyy/MM/dd HH:mm", Locale.getDefault());
        return sdf.format(periodOfUsed);
    }


    /**
     * Masks the phone number for display; null, empty or shorter-than-5-character values are
     * returned unchanged.
     */
    public String getPhoneStr() {
        /*前3后4位显示
         */
        if (TextUtils.isEmpty(phoneNo) || phoneNo.length() < 5) {
            return phoneNo;
        }
        int length = phoneNo.length();
        String phoneStr;
        // At 11 or more characters, everything except the last 8 is kept as a prefix, so
        // 13812345678 gives 138 **** 5678. %1s and %2s are minimum field widths, not argument
        // indexes, and never pad here because both parts are longer. Numbers of 5 to 10 characters
        // keep only the last four, so 1234567 gives **** 4567.
        if (phoneNo.length() >= 11) {
            phoneStr = String.format("%1s **** %2s", phoneNo.substring(0, length - 8), phoneNo.substring(length - 4));
        } else {
            phoneStr = String.format("**** %s", phoneNo.substring(length - 4));
        }
        return phoneStr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must stay identical to the Parcel constructor; a new field has to
        // be added at the same position in both.
        dest.writeInt(this.receiverStatus);
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeString(this.phoneNo);
        dest.writeInt(this.ability);
        dest.writeLong(this.periodOfUsed);
        dest.writeString(this.mailboxIdentifier);
        dest.writeString(this.pinCode);
        dest.writeString(this.sessionId);
        dest.writeString(this.sessionStatus);
        dest.writeString(this.cn);
        dest.writeString(this.friendKeyId);
    }

    public static final Creator<CCCReceiverInfo> CREATOR = new Creator<CCCReceiverInfo>() {
        @Override
        public CCCReceiverInfo createFromParcel(Parcel source) {
            return new CCCReceiverInfo(source);
        }

        @Override
        public CCCReceiverInfo[] newArray(int size) {
            return new CCCReceiverInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * True once the expiry instant is strictly before the current time, so an unset period of 0
     * reads as overdue.
     */
    public boolean isOverdue() {
        // 判断当前时间是否在[periodOfUsed]时间以后
        return periodOfUsed < System.currentTimeMillis();
    }

    /**
     * Content covers only avatar, ability, period, name and phone; a change in receiverStatus,
     * sessionStatus, pinCode, sessionId, cn or friendKeyId alone is not reported as changed
     * content.
     */
    @Override
    public boolean hasSameContent(DiffUtils.DiffItem otherObj) {
        if (otherObj instanceof CCCReceiverInfo) {
            CCCReceiverInfo other = (CCCReceiverInfo) otherObj;
            return  Objects.equals(getAvatar(), other.getAvatar())
                    && getAbility() == other.getAbility()
                    && getPeriodOfUsed() == other.getPeriodOfUsed()
                    && Objects.equals(getName(), other.getName())
                    && Objects.equals(getPhoneNo(), other.getPhoneNo());
        }
        return false;
    }

    /**
     * Identity is mailboxIdentifier alone, and two null identifiers count as equal.
     */
    @Override
    public boolean isSameObject(DiffUtils.DiffItem otherObj) {
        if (otherObj instanceof CCCReceiverInfo) {
            CCCReceiverInfo other = (CCCReceiverInfo) otherObj;
            return  Objects.equals(getMailboxIdentifier(), other.getMailboxIdentifier());
        }
        return false;
    }

    /**
     * Gson serializes every non-static instance field; the static status constants are left out by
     * Gson's defaults.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
