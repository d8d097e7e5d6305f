// Stand-in for the instalment-pay SDK's location listener (outside code).
package com.ixlelor.lbs;

public interface FqlLbsListener {
    void onReceiveLocation(boolean success, FqlLocation location);
}
