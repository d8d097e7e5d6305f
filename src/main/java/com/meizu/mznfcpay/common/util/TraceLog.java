package com.meizu.mznfcpay.common.util;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * Trace-level logging under the caller's class name: {@code TraceLog.trace("msg")}; see {@link Logger}.
 */
public class TraceLog extends Logger {

    /**
     * Never instantiated; use the inherited static calls.
     */
    private TraceLog() {
    }
}
