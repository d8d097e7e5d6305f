/*
 * Abstract base for a card operation: a subclass runs its work in execute, which takes an untyped
 * argument array and returns an int, then reports the outcome through onResult. It holds the card
 * identifiers, token and Android context, plus status, result and error strings that start null.
 */
package com.meizu.tsmagent.data;

import android.content.Context;

import com.meizu.tsmagent.buscard.common.ResultCallback;

public abstract class BaseCardOperation {
    protected String aid;
    protected String token;
    protected String instanceId;
    protected Context context;

    private String cardTag = "BusCard";

    protected String operation = null;
    protected String extraInfo = null;
    protected String status = null;
    protected String result = null;
    protected String errorMsg = null;

    /**
     * Prepends to the current tag, so calls stack: "A" then "B" gives "BABusCard".
     */
    protected void addPrefix(String prefix) {
        cardTag = prefix + cardTag;
    }

    protected BaseCardOperation(Context context) {
        this.context = context;
    }

    /**
     * Reports the outcome of the operation to the given callback.
     * @param callback callback
     */
    protected abstract void onResult(ResultCallback callback);
    public abstract int execute(Object[] objs);
}
