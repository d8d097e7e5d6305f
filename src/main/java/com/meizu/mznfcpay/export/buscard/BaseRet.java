/*
 * Generic response envelope that pairs a numeric result code and a message with a typed payload.
 */
package com.meizu.mznfcpay.export.buscard;

import androidx.annotation.Keep;

@Keep
public class BaseRet<T> {
    public int result_code;
    public String result_msg;
    public T data;
}
