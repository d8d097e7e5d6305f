/*
 * Outcome built by the app through static factories rather than from an OperationResult. The
 * private constructor fixes the success, message and cancelled flags, and auth-invalid is always
 * false.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;

public class SimpleResult implements Outcome {
    private final boolean success;
    private final String message;
    private final boolean cancelled;

    public static SimpleResult success() {
        // The message is null on success, so getMessage returns null and toString prints
        // "msg:null".
        return new SimpleResult(true, null, false);
    }

    public static SimpleResult failure(String message) {
        return new SimpleResult(false, message, false);
    }

    public static SimpleResult networkError() {
        // Reads a localized string through the application context, which must be available when
        // this is called.
        return new SimpleResult(false, MeizuPayApp.getContext().getString(R.string.err_msg_network_error), false);
    }

    public static SimpleResult flymeAuthError() {
        return new SimpleResult(false, MeizuPayApp.getContext().getString(R.string.err_msg_flyme_auth), false);
    }

    public static SimpleResult cancelled() {
        // Cancellation is reported as a failure with an empty message and the cancelled flag set,
        // so checking isSuccess alone gives false.
        return new SimpleResult(false, "", true);
    }

    private SimpleResult(boolean success, String message, boolean cancelled) {
        this.success = success;
        this.message = message;
        this.cancelled = cancelled;
    }
    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "result:" + success + ",msg:" + message;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isAuthInvalid() {
        // None of the factories can produce an auth-invalid state.
        return false;
    }
}
