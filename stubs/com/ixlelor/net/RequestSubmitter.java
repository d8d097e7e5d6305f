// Stand-in for the instalment-pay SDK's request queue (a server connection): the SDK's backend is not reachable, so every
// request fails on the main thread with "network not available".
package com.ixlelor.net;

import android.os.Handler;
import android.os.Looper;

public class RequestSubmitter {
    public static final int ERROR_NOT_AVAILABLE = -1;

    public static <T> void submit(final NetRequest<T> request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.getCallback().onError(new NetworkException(ERROR_NOT_AVAILABLE, "network not available"));
            }
        });
    }
}
