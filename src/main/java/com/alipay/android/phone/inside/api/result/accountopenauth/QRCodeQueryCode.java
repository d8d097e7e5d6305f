/*
 * Defines the fixed result codes for a QR code query and maps a raw code string back to one of
 * them. The static block registers each constant in a lookup list, and parse scans that list in
 * order, returning the first entry whose value matches, or null.
 */
package com.alipay.android.phone.inside.api.result.accountopenauth;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QRCodeQueryCode extends ResultCode
{

    private static final List<QRCodeQueryCode> mCodeList;
    public static final QRCodeQueryCode        SUCCESS = new QRCodeQueryCode("qr_code_query_success", "查询成功");
    public static final QRCodeQueryCode        FAILED  = new QRCodeQueryCode("qr_code_query_failed", "查询失败。");

    public QRCodeQueryCode(String value, String desc){
        super(value, desc);
    }

    /**
     * Example: "qr_code_query_failed" fails against SUCCESS and matches FAILED on the second pass.
     * An unknown string exhausts the iterator and yields null.
     */
    public static QRCodeQueryCode parse(String value) {
        Iterator codeIterator = mCodeList.iterator();
        QRCodeQueryCode result ;
        do {
            if(!codeIterator.hasNext())
            {
                result = null;
                break;
            }
            result = (QRCodeQueryCode)codeIterator.next();
        } while(!TextUtils.equals(value, result.getValue()));

        return result;
    }

    static {
        // This runs after SUCCESS and FAILED are built, because static initializers run in textual
        // order. Placing this block above them would add nulls.
        mCodeList = new ArrayList<QRCodeQueryCode>();
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
    }
}
