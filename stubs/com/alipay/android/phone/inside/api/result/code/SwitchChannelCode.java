/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.code.SwitchChannelCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.code;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class SwitchChannelCode extends ResultCode {
    public static final SwitchChannelCode SUCCESS = new SwitchChannelCode("switch_channel_9000", "切换成功。");
    public static final SwitchChannelCode FAILED = new SwitchChannelCode("switch_channel_8000", "切换失败。");

    public SwitchChannelCode(String value, String memo) {
        super(value, memo);
    }
}
