// Stand-in for the instalment-pay SDK's account source for requests (outside code).
package com.ixlelor.net.account;

public interface AccountProvider {
    void setAuthStatus(int authStatus);

    String getSessionId();

    void setSessionId(String session);

    String getTokenId();

    void setTokenId(String tokenId);

    String getUid();

    void setUid(String uid);
}
