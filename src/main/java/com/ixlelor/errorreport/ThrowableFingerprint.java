/*
 * Keys a throwable by its top stack frame, joining line number, class name and method name; for
 * example 42, com.a.B and run give "42com.a.Brun". A null throwable or one with no frames gives an
 * empty key.
 */
package com.ixlelor.errorreport;

public class ThrowableFingerprint implements ErrorFingerprint {
    Throwable throwable;

    public ThrowableFingerprint(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String fingerprint() {
        String temp;
        if (throwable == null) {
            temp = "";
        } else {
            StackTraceElement[] elementArray = throwable.getStackTrace();
            if (elementArray != null && elementArray.length != 0) {
                temp = elementArray[0].getLineNumber() + elementArray[0].getClassName() + elementArray[0].getMethodName();
            } else {
                temp = "";
            }
        }
        return temp;
    }
}
