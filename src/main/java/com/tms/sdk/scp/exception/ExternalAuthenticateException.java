/*
 * Checked exception raised when external authentication fails, for example when SecurityLevel.of
 * receives an unknown level byte.
 */
package com.tms.sdk.scp.exception;

/**
 * <p>Title: SCP SDK </p>
 * <p>Description: 外部认证失败异常</p>
 */
public class ExternalAuthenticateException extends Exception{
    private static final long serialVersionUID = 1L;

    public ExternalAuthenticateException() { super(); }

    public ExternalAuthenticateException(String message) { super(message); }
}
