// Stand-in for the instalment-pay SDK's HTTP executor (a server connection): nothing is fetched, the handler hears a failure.
package com.ixlelor.net;

import com.ixlelor.net.core.BitmapRequest;

public class HttpExecutor {
    public static void execute2(BitmapRequest request) {
        request.getHandler().onError(new NetworkException(RequestSubmitter.ERROR_NOT_AVAILABLE, "network not available"));
    }
}
