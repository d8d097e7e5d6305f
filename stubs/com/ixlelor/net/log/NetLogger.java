// Stand-in for the instalment-pay SDK's network logger (outside code).
package com.ixlelor.net.log;

public interface NetLogger {
    void logError(int code, String msg, int from);

    void logDebug(String tag, String msg);

    void logInfo(String tag, String msg);

    void logWarn(String tag, String msg);
}
