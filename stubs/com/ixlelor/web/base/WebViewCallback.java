// Stand-in for the instalment-pay SDK's web-view log callback (outside code).
package com.ixlelor.web.base;

public interface WebViewCallback {
    void onWebWarn(String caller, String msg);

    void onWebInfo(String caller, String msg);

    void onWebDebug(String caller, String msg);

    void onWebError(boolean ok, int code, String msg, int type);

    void onWebException(int errorCode, Throwable e, int where);

    void onWebMessage(String caller, String msg);
}
