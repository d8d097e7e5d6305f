// Stand-in for the instalment-pay SDK's request signer (outside code).
package com.ixlelor.net.sign;

import android.content.Context;

public interface RequestSigner {
    void initBridge(Context context);

    String callBridge(String left, String center, String right);
}
