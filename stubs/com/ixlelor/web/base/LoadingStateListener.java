// Stand-in for the instalment-pay SDK's loading-state listener (outside code).
package com.ixlelor.web.base;

public interface LoadingStateListener {
    void buildResultJson();
}
