package d7;

import com.meizu.mznfcpay.common.Result;

/**
 * Local state checks of the union-pay user jobs: the result to deliver instead of the request, or
 * null when the request goes out (see UnionUserGuard: only the debug switch answers locally).
 */
public final class UserMixChecks {

    private UserMixChecks() {
    }

    /**
     * Same rule as the other union-pay checks.
     */
    public static Result checkUnbindState() {
        return UnionUserGuard.mocked();
    }

    /** Before the user state query (with or without the face check): the same debug switch. */
    public static Result checkAuthState(boolean authWithFace) {
        // authWithFace does not change the answer; both kinds of query pass the same switch.
        return UnionUserGuard.mocked();
    }
}
