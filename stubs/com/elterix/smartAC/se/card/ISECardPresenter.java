// Stand-in for the smart access-card (door-card) SDK's card presenter interface com.elterix.smartAC.se.card.ISECardPresenter
// (outside code, not in the tree): the door-card applet operations on the SE that SECardPresenterImpl carries out.
package com.elterix.smartAC.se.card;

import com.elterix.smartAC.common.bean.MifareCardData;
import com.elterix.smartAC.common.bean.SmartCard;
import com.elterix.smartAC.common.bean.VerificationData;
import com.elterix.smartAC.se.base.ISENativePresenter;

import java.io.IOException;
import java.util.List;

public interface ISECardPresenter {
    boolean activateByAID(String aid);

    boolean activateByAppCode(String appCode);

    boolean deactivateByAID(String aid);

    boolean deactivateByAppCode(String appCode);

    boolean openAuthTunnel();

    boolean closeAuthTunnel();

    String openChannel(ISENativePresenter.ChannelType channelType, String aid);

    String transmit(String command) throws IOException;

    void closeChannel();

    boolean issueCard(String aid, String cplc, MifareCardData mifareCardData);

    boolean deleteCard(String appCode, String cplc);

    boolean updateCard(String aid, VerificationData verificationData);

    String getActiveAID();

    String getAppletVersion(String aid);

    String getCPLC();

    List<SmartCard> queryCardList();

    boolean isEnabled();

    void shutDownService();
}
