// Stand-in for the smart access-card (door-card) SDK's SE access interface com.elterix.smartAC.se.base.ISENativePresenter
// (outside code, not in the tree): opens a basic or logical channel on an AID (answering the select response in hex),
// sends hex APDUs on it and closes it; no implementation of it is in the tree.
package com.elterix.smartAC.se.base;

import java.io.IOException;

public interface ISENativePresenter {
    enum ChannelType {
        BASIC,
        LOGICAL
    }

    boolean isEnabled();

    String openChannel(ChannelType channelType, String aid);

    String transmit(String command) throws IOException;

    void closeChannel();

    void shutDownService();
}
