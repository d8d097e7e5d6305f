/*
 * Names the three channel-selection policies and their wire strings; parse matches exactly and
 * case-sensitively, and maps null, empty or unknown strings to NO_CHANNEL.
 */
package com.alipay.android.phone.inside.barcode.generate.model;

import android.text.TextUtils;

/**
 * 渠道策略
 */
public enum ChannelPolicy
{
    NO_CHANNEL("noChannel"), DEFAULT("default"), LAST_SELECT("lastSelect");

    private String mValue;

    ChannelPolicy(String value)
    {
        this.mValue = value;
    }

    public final String getValue()
    {
        return this.mValue;
    }

    public static ChannelPolicy parse(String value)
    {
        if (TextUtils.equals(value, NO_CHANNEL.getValue())) {
            return NO_CHANNEL;
        } else if (TextUtils.equals(value, DEFAULT.getValue())) {
            return DEFAULT;
        } else if (TextUtils.equals(value, LAST_SELECT.getValue())) {
            return LAST_SELECT;
        } else {
            return NO_CHANNEL;
        }
    }
}
