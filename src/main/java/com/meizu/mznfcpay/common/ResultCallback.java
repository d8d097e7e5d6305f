package com.meizu.mznfcpay.common;

/**
 * Receives the outcome of an asynchronous operation as a {@link Result}.
 * <p>
 * Callers written against other versions report through the success and failure forms below; each
 * form passes on to the next plainer one (onSuccess(data) to onSuccess(), onFailure(msg) to
 * onFailed(msg) to onError(msg) to onFailure()), so a listener overrides the one it needs.
 */
public interface ResultCallback {
    /**
     * onResult, onValue and the other hooks up to onUpdate do nothing by default and pass nothing
     * on.
     */
    default void onResult(Result result) {
    }

    default void onResult(Object value) {
    }

    default void onValue(Object value) {
    }

    default void onComplete() {
    }

    default void onCancel() {
    }

    default void onStarted() {
    }

    default void onUpdate() {
    }

    /**
     * Overriding only onSuccess() also catches onSuccess(data) calls; the data is then dropped.
     */
    default void onSuccess(Object data) {
        onSuccess();
    }

    default void onSuccess() {
    }

    /**
     * Overriding onError(msg) catches onFailure(msg) and onFailed(msg) as well; overriding only
     * onFailure() catches all four but loses the message. A form overridden in the middle ends the
     * chain there.
     */
    default void onFailure(String message) {
        onFailed(message);
    }

    default void onFailed(String message) {
        onError(message);
    }

    default void onError(String message) {
        onFailure();
    }

    default void onFailure() {
    }
}
