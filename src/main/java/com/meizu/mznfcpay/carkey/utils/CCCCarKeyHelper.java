package com.meizu.mznfcpay.carkey.utils;

import com.meizu.mznfcpay.common.Result;

/**
 * The CCC digital key's RKE (remote keyless entry) link: the Bluetooth session that the system's
 * digital key service keeps with the car. That service is not part of the app, so no key here has
 * an open RKE session: the vehicle status then comes from the server's report.
 */
public class CCCCarKeyHelper {

    /** Whether the key (its key info) has an RKE session with the car; none has. */
    public static boolean isRkeConnected(String keyInfo) {
        return false;
    }

    /** The status of one car function (e.g. 500, the trunk) over the RKE session: a failure when no session is open. */
    public static Result getRkeStatus(String keyInfo, int operateId) {
        Result result = Result.newFailure();
        Result.setMessage(result, "no RKE session for function " + operateId);
        return result;
    }
}
