// Stand-in for the instalment-pay SDK's crash handler (outside code): passes the crash on to the handler it replaced.
package com.ixlelor.tools;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
