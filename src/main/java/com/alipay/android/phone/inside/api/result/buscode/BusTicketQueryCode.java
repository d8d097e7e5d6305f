/*
 * Defines the result codes a bus ticket query can report, each a value string with a Chinese
 * message. It also maps a raw value string back to the shared constant that carries it. The
 * constants are registered in a static list, and parse walks that list in order.
 */
package com.alipay.android.phone.inside.api.result.buscode;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交乘车码查询返回码定义
 */
public class BusTicketQueryCode extends ResultCode {
    /**
     * 成功
     */
    public static final BusTicketQueryCode SUCCESS = new BusTicketQueryCode(
            "bus_ticket_query_9000", "成功"
    );
    /**
     * 查询失败
     */
    public static final BusTicketQueryCode FAILED = new BusTicketQueryCode(
            "bus_ticket_query_8000", "查询失败，请重试"
    );
    /**
     * 参数错误，请检查参数配置
     */
    public static final BusTicketQueryCode PARAMS_ILLEGAL = new BusTicketQueryCode(
            "bus_gen_code_8001", "参数非法，请检查参数配置"
    );
    /**
     * 乘车码，未授权
     */
    public static final BusTicketQueryCode UNAUTH = new BusTicketQueryCode(
            "bus_ticket_query_7000", "乘车码，未授权"
    );
    /**
     * 乘车码，未领卡
     */
    public static final BusTicketQueryCode NOCARD = new BusTicketQueryCode(
            "bus_ticket_query_7001", "乘车码，未领卡"
    );

    /**
     * Holds every code that parse can return. A new constant must also be added in the block
     * below, or parse never finds it.
     */
    private static final List<BusTicketQueryCode> mCodeList;
    static {
        // Static initializers run in source order, so the constants above already exist here;
        // placed earlier, this block would add nulls.
        mCodeList = new ArrayList<>();
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
        mCodeList.add(PARAMS_ILLEGAL);
        mCodeList.add(UNAUTH);
        mCodeList.add(NOCARD);
    }

    public BusTicketQueryCode(String value, String description) {
        super(value, description);
    }

    /**
     * TextUtils.equals is null-safe, so a null or unknown value yields null instead of throwing.
     */
    public static BusTicketQueryCode parse(String value) {
        BusTicketQueryCode result = null;
        for (BusTicketQueryCode code : mCodeList) {
            if (TextUtils.equals(value, code.getValue())) {
                result = code;
                break;
            }
        }
        return  result;
    }
}
