/*
 * Lists the nine outcomes of polling for a universal code's payment result, numbered 8000 to 8008,
 * and converts a code string or number back to the matching shared constant. The constants are
 * created first, then a static block registers them in a list that both parse overloads search. An
 * unknown code therefore gives null rather than a new instance.
 */
package com.alipay.android.phone.inside.api.result.universalcode;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用轮询结果
 *
 */
public class UniversalPollCode extends ResultCode {

    /**
     * 轮询结果码 支付成功
     */
    public static final UniversalPollCode PAY_SUCCESS = new UniversalPollCode("UniversalCode_8000",  "支付成功");

    /**
     * 轮询结果码 需要授权
     */
    public static final UniversalPollCode NEED_AUTH = new UniversalPollCode("UniversalCode_8001",  "重新授权");

    /**
     * 轮询结果码 网络异常
     */
    public static final UniversalPollCode RPC_EXCEPTION = new UniversalPollCode("UniversalCode_8002", "网络异常");
    /**
     * 轮询结果码 参数异常
     */
    public static final UniversalPollCode PARAMS_ERROR = new UniversalPollCode("UniversalCode_8003", "参数异常");

    /**
     * 轮询结果码 频率过高
     */
    public static final UniversalPollCode TOO_FREQUENT = new UniversalPollCode("UniversalCode_8004", "两秒内已轮询过");
    /**
     * 轮询结果码 用户已经轮询到结果
     */
    public static final UniversalPollCode HAS_RESULT = new UniversalPollCode("UniversalCode_8005", "码已经获得结果，重复轮询");
    /**
     * 轮询结果码 设置系统时间
     */
    public static final UniversalPollCode DOU_SET_TIME = new UniversalPollCode("UniversalCode_8006", "本地时间有误差，请校验本地时间");

    /**
     * 轮询结果码 需要重新生成
     */
    public static final UniversalPollCode NEED_RE_GEN = new UniversalPollCode("UniversalCode_8007", "请重新生码后轮询");

    /**
     * 轮询结果码 无结果，继续轮询
     */
    public static final UniversalPollCode CONTINUE_POLL = new UniversalPollCode("UniversalCode_8008",  "无结果，继续轮询");

    /**
     * The order only affects which entry a scan reaches first; the strings here are all distinct,
     * so each lookup has at most one match.
     */
    private static final List<UniversalPollCode> mCodeList = new ArrayList<UniversalPollCode>();
    static {
        mCodeList.add(PAY_SUCCESS);
        mCodeList.add(NEED_AUTH);
        mCodeList.add(RPC_EXCEPTION);
        mCodeList.add(PARAMS_ERROR);
        mCodeList.add(TOO_FREQUENT);
        mCodeList.add(HAS_RESULT);
        mCodeList.add(DOU_SET_TIME);
        mCodeList.add(NEED_RE_GEN);
        mCodeList.add(CONTINUE_POLL);
    }

    public UniversalPollCode(String value, String description) {
        super(value, description);
    }

    /**
     * Shares the strings 8000 and 8001 with UniversalAuthCode, where they mean authorization
     * failure and bad parameters, so the same string resolves differently depending on which class
     * parses it.
     */
    public static UniversalPollCode parse(String value) {
        for(UniversalPollCode code : mCodeList) {
            if(TextUtils.equals(value, code.getValue())) {
                return code;
            }
        }
        return null;
    }

    /**
     * For example, parse(8008) builds "UniversalCode_8008" and maps to CONTINUE_POLL.
     */
    public static UniversalPollCode parse(int value) {
        return parse("UniversalCode_" + String.valueOf(value));
    }
}
