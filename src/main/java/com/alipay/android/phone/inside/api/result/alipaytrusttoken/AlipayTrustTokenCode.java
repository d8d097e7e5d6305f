/*
 * Defines success and failure codes for fetching a trust token and resolves a raw code string to
 * one of them. parse scans the list filled in the static block and returns null when nothing
 * matches.
 */
package com.alipay.android.phone.inside.api.result.alipaytrusttoken;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlipayTrustTokenCode extends ResultCode
{

    /**
     * Declared first so the list exists before the static block adds SUCCESS and FAILED.
     */
    private static final List<AlipayTrustTokenCode> mCodeList = new ArrayList<AlipayTrustTokenCode>();
    public static final AlipayTrustTokenCode SUCCESS = new AlipayTrustTokenCode("ali_trust_token_9000", "获取二方信登token成功");
    public static final AlipayTrustTokenCode FAILED = new AlipayTrustTokenCode("ali_trust_token_8000", "获取二方信登token失败");

    public AlipayTrustTokenCode(String code,String msg)
    {
        super(code, msg);
    }

    /**
     * Each pass takes the next entry and stops once its value equals resCode. When the iterator
     * runs out, result is reset to null, so a non-matching last entry is never returned.
     */
    public static AlipayTrustTokenCode parse(String resCode) {
        Iterator<AlipayTrustTokenCode> codeIterator = mCodeList.iterator();
        AlipayTrustTokenCode result;
        do {
            if(!codeIterator.hasNext())
            {
                result = null;
                break;
            }
            result = codeIterator.next();
        } while(!TextUtils.equals(resCode, result.getValue()));

        return result;
    }

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
    }
}
