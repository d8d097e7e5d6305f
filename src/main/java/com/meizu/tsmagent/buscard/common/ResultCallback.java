/*
 * Callback that receives an integer error code and an untyped result object.
 */
package com.meizu.tsmagent.buscard.common;

public interface ResultCallback {

    public abstract void onResult(int errorCode, Object result);

}
