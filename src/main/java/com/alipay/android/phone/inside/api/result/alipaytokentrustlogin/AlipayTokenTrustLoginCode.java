/*
 * Holds the result codes of a token trust login and looks one up by its raw string. The constants
 * are built and registered in the static block at the end, so parse can only match them once the
 * class has been initialized. parse walks the list and returns the first match, or null.
 */
package com.alipay.android.phone.inside.api.result.alipaytokentrustlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlipayTokenTrustLoginCode extends ResultCode
{

	public static final AlipayTokenTrustLoginCode SUCCESS;
    /**
     * This is initialized before the static block runs because it appears earlier in the file. The
     * block's add calls depend on that order.
     */
    private static final List<AlipayTokenTrustLoginCode> mCodeList = new ArrayList<AlipayTokenTrustLoginCode>();
    public static final AlipayTokenTrustLoginCode FAILED;
    public static final AlipayTokenTrustLoginCode PARAMS_ILLEGAL;
    public static final AlipayTokenTrustLoginCode TOKEN_INVALID;

    public AlipayTokenTrustLoginCode(String value, String desc)
    {
        super(value, desc);
    }

    /**
     * Example: "alipaytokentrustlogin_6603" is compared with four entries in insertion order and
     * returns TOKEN_INVALID. Objects made through the public constructor are never added to the
     * list.
     */
    public static AlipayTokenTrustLoginCode parse(String value)
    {
    	
        for(Iterator<AlipayTokenTrustLoginCode> i = mCodeList.iterator(); i.hasNext();)
        {
        	AlipayTokenTrustLoginCode tmp = i.next();
            if(TextUtils.equals(value, tmp.getValue()))
                return tmp;
        }

        return null;
    }

    static 
    {
    	SUCCESS = new AlipayTokenTrustLoginCode("alipaytokentrustlogin_9000", "登录成功。");
    	FAILED = new AlipayTokenTrustLoginCode("alipaytokentrustlogin_8000", "登录失败。");
    	PARAMS_ILLEGAL = new AlipayTokenTrustLoginCode("alipaytokentrustlogin_8001", "参数非法。");
    	TOKEN_INVALID = new AlipayTokenTrustLoginCode("alipaytokentrustlogin_6603", "token失效。");
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
        mCodeList.add(PARAMS_ILLEGAL);
        mCodeList.add(TOKEN_INVALID);
    }
}
