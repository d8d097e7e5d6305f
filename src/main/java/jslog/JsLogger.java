package jslog;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * Logging for the web pages' JS bridges: {@code JsLogger.debug(TAG, "msg")}; see {@link Logger}.
 */
public class JsLogger extends Logger {

    /**
     * No instances: only the static methods inherited from Logger are used.
     */
    private JsLogger() {
    }
}
