// Stand-in for the cashier SDK's com.alipay.android.app.json.JSONException: org.json's error as an
// unchecked exception (the SDK's copy of org.json throws unchecked).
package com.alipay.android.app.json;

public class JSONException extends RuntimeException {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
