// Stand-in for the vendor network library's com.elterix.net.TsmServerRequestManager (outside code).
package com.elterix.net;

/** The request manager used for TSM server calls; same behaviour, its own client. */
public class TsmServerRequestManager extends RequestManager {
    private static TsmServerRequestManager sInstance;

    public static synchronized TsmServerRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new TsmServerRequestManager();
        }
        return sInstance;
    }
}
