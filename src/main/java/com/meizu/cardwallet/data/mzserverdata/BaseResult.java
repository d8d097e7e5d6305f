package com.meizu.cardwallet.data.mzserverdata;

/**
 * Generic envelope with public fields: an int code, a message and a value of the caller's chosen
 * type.
 */
public class BaseResult<T> {
    public int code;
    public String message;
    public T value;
}
