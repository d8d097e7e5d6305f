package d7;

import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.DebugFlags;

/**
 * Local checks the union-pay user jobs make before they send a request. Each returns the result
 * to deliver instead of the request, or null when the request goes out. Only the debug switch
 * DebugFlags.MOCK_UNION_USER answers locally (as passed); a release build always asks the server.
 */
public final class UnionUserGuard {

    /**
     * Only static checks; no instances.
     */
    private UnionUserGuard() {
    }

    public static Result checkRealName() {
        return mocked();
    }

    public static Result checkBindPn() {
        return mocked();
    }

    public static Result checkBindDevice() {
        return mocked();
    }

    public static Result checkUnbind() {
        return mocked();
    }

    /**
     * Null means no local answer and the request goes out. With the debug switch on, every check
     * passes locally without the server.
     */
    static Result mocked() {
        return DebugFlags.MOCK_UNION_USER ? Result.newSuccess() : null;
    }
}
