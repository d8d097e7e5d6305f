/*
 * Drives a secure element through lists of APDU commands. Some operations build fixed command
 * lists here. Others fetch scripts from CardApis and loop: each batch runs on the element, and its
 * results go back to the backend to get the next batch, until a batch with no commands arrives.
 * Every command passes through execSECommands, which opens a logical channel for select-by-name
 * commands and transmits all others on the current channel, storing each response on its Command.
 * The CPLC read from the element is cached and sent to backend calls.
 */
package com.elterix.smartAC.se.card;

import android.text.TextUtils;

import com.elterix.smartAC.common.SmartAccessCardException;
import com.elterix.smartAC.common.bean.Command;
import com.elterix.smartAC.common.bean.MifareCardData;
import com.elterix.smartAC.common.bean.Script;
import com.elterix.smartAC.common.bean.SmartCard;
import com.elterix.smartAC.common.bean.VerificationData;
import com.elterix.smartAC.common.utils.CommandUtil;
import com.elterix.smartAC.common.utils.Logger;
import com.elterix.smartAC.common.utils.SEUtil;
import com.elterix.smartAC.se.base.ISENativePresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.CardApis;

public class SECardPresenterImpl implements ISECardPresenter {
    private final static String TUNNEL_OPEN = "enableopen";
    private final static String TUNNEL_CLOSE = "disableopen";
    private final ISENativePresenter seNativePresenter;
    private final CardApis apis;
    /**
     * Cached CPLC. Empty means it has not been read yet. getCPLC fills it, and sets it to null
     * after a failed read, which the next call also treats as unread.
     */
    private String cplc = "";

    public SECardPresenterImpl(ISENativePresenter seNativePresenter) {
        this.seNativePresenter = seNativePresenter;
        this.apis = CardApis.getInstance();
    }

    /**
     * Runs the backend authentication script for the given action, which is either the open or the
     * close tunnel value. Returns true only when the final script is an end action; otherwise it
     * throws code 1200. The channel is closed however the loop ends.
     */
    private boolean execAuthTunnel(String authAction) {
        try {
            String appCode = SEUtil.getFirstAppCode();
            Script script = apis.getAuthScript(getCPLC(), appCode, authAction);

            // Ends when the backend sends a script with no commands. Each round sends the executed
            // commands with their results, plus the previous script, to get the next script.
            while (true) {
                List<Command> commandList = script.getCommands();
                if (commandList == null || commandList.isEmpty()) {
                    break;
                }
                List<Command> commands = execSECommands(commandList);
                script = apis.nextAuthScript(cplc, script, commands);
            }

            if (!script.isEndAction()) {
                throw new SmartAccessCardException(1200, "获取GP认证指令出错");
            }

            return true;
        } finally {
            closeChannel();
        }
    }

    /**
     * Synchronized, so batches from different threads run one after another on the shared channel.
     * Returns the same Command objects it was given, each now holding its response.
     */
    private synchronized List<Command> execSECommands(List<Command> commandList) {
        List<Command> resultList = new ArrayList<>();
        for (Command command : commandList) {
            Logger.d("command => " + command);
            String comd = command.getCommand();
            String checker = command.getChecker();
            boolean isSelectAID;
            String response;
            try {
                // Lowercasing lets the ISO 7816 SELECT-by-name prefix 00A404 match whichever case
                // the command uses.
                isSelectAID = comd.toLowerCase().startsWith("00a404");
                if (isSelectAID) {
                    // Closes the current channel first, so each select opens a fresh logical
                    // channel.
                    closeChannel();
                }
                if (isSelectAID) {
                    // substring(10) drops the ten hex characters of the header (CLA, INS, P1, P2,
                    // Lc). What remains is passed to openChannel as the AID.
                    response = openChannel(ISENativePresenter.ChannelType.LOGICAL, comd.substring(10));
                    // Pattern.matches must match the whole response. A checker such as .*9000$
                    // accepts any data that ends in status word 9000.
                    if (!Pattern.matches(checker, response)) {
                        throw new SmartAccessCardException(3000, "打开通道失败");
                    }
                } else {
                    response = transmit(comd);
                }
            } catch (Exception e) {
                closeChannel();
                Logger.e(e.getMessage(), e);
                throw new SmartAccessCardException(3000, "指令执行错误");
            }
            Logger.d("command <= " + response.toUpperCase());
            // Results are stored uppercase, so checkResult and the parsers see a single case.
            command.setResult(response.toUpperCase());
            resultList.add(command);
            Logger.d("Executed:" + resultList.size() + ", Total:" + commandList.size());
        }
        return resultList;
    }

    /**
     * True only when the last command is an update command and every command passes checkResult.
     * It stops at the first failure. The list must not be empty, because the last element is read
     * first.
     */
    private boolean getUpdateCommandResult(List<Command> commandList) {
        boolean allSuccess = commandList.get(commandList.size() - 1).isUpdateCommand(); // check if last command is update command
        if (allSuccess) {
            for (Command cmd : commandList) {
                allSuccess = allSuccess && cmd.checkResult();
                if (!allSuccess) {
                    break;
                }
            }
        }
        return allSuccess;
    }

    /**
     * Maps the AID to an AppCode and fails with 1350 when there is none. It then runs the backend
     * update script loop with the cached CPLC.
     */
    private boolean updateCardByAPI(String aid, VerificationData section) {
        try {
            // AID 与 AppCode 转换
            String appCode = SEUtil.getAppCodeByAID(aid);
            if (TextUtils.isEmpty(appCode)) {
                throw new SmartAccessCardException(1350, "AppCode 错误");
            }
            String cplc = getCPLC();
            Script script = apis.getUpdateScript(appCode, cplc, section);

            while (true) {
                List<Command> commandList = script.getCommands();
                if (commandList == null || commandList.isEmpty()) {
                    break;
                }
                List<Command> commands = execSECommands(commandList);
                // Computed before the next backend request, so the outcome on the element is
                // already known if that request throws.
                boolean allSuccess = getUpdateCommandResult(commands);

                try {
                    script = apis.nextUpdateScript(cplc, script, commands);
                } catch (Exception e) {
                    // 已经上传最后一条指令成功了，但访问后台出现异常，返回成功
                    if (allSuccess) {
                        Logger.d("Occur exception after update se success");
                        return true;
                    }
                    // If the element did not report full success, the backend error propagates
                    // unchanged.
                    throw e;
                }
            }

            if (!script.isEndAction()) {
                throw new SmartAccessCardException(1350, "获取更新卡指令出错");
            }

            return true;
        } finally {
            closeChannel();
        }
    }

    /**
     * Builds the update commands locally from the section data, with no backend call. The result
     * depends only on getUpdateCommandResult.
     */
    private boolean updateCardByCMD(String aid, VerificationData data) {
        try {
            if (TextUtils.isEmpty(aid)) {
                throw new SmartAccessCardException(1350, "AID was not found");
            }
            List<Command> updateCommandList = CommandUtil.buildCommandsUpdate(aid, data.getSectionData());
            List<Command> commandList = execSECommands(updateCommandList);
            return getUpdateCommandResult(commandList);
        } finally {
            closeChannel();
        }
    }

    @Override
    public boolean activateByAID(String aid) {
        try {
            Logger.d("activateByAID：" + aid);
            String currentActiveAid = getActiveAID();
            Logger.d("currentActiveAid：" + currentActiveAid);
            if (aid.equalsIgnoreCase(currentActiveAid)) {
                Logger.d(aid + " has been activated.");
                return true;
            }

            if (currentActiveAid != null && !currentActiveAid.isEmpty()) {
                Logger.d("Prepare to deactivate " + currentActiveAid);
                boolean result = deactivateByAID(currentActiveAid);
                if (!result) {
                    Logger.d(currentActiveAid + "was deactivated failed.");
                    return false;
                }
            }

            List<Command> commands = new ArrayList<>();
            commands.add(new Command(0, "00A4040009A00000015143525300", ".*9000$"));
            // aid.length()/2 converts hex characters to bytes. For example, a 16-character AID
            // gives 8, so "08". Lc adds 2 for the tag 4F and its length byte, giving "0a".
            String aidLengthHex = String.format("%02x", aid.length() / 2);
            Logger.d("aidLengthValueHex " + aidLengthHex);
            String aidLengthFinalHex = String.format("%02x", aid.length() / 2 + 2);
            Logger.d("aidLengthValueHexFinal " + aidLengthFinalHex);
            commands.add(new Command(1, "80F00101" +
                    aidLengthFinalHex + "4F" +
                    aidLengthHex + aid, ".*9000$"));
            List<Command> commandList = execSECommands(commands);
            closeChannel();
            // Both the select and the activation command must pass their checks for success.
            Command command = commandList.get(0);
            // execSECommands throws on a failed select, so reaching here means the select passed.
            // checkResult still confirms both responses.
            return command.checkResult() && commandList.get(1).checkResult();
        } finally {
            closeChannel();
        }
    }

    @Override
    public boolean activateByAppCode(String appCode) {
        String aid = SEUtil.getAIDByAppCode(appCode);
        return activateByAID(aid);
    }

    @Override
    public boolean closeAuthTunnel() {
        return execAuthTunnel(TUNNEL_CLOSE);
    }

    @Override
    public void closeChannel() {
        seNativePresenter.closeChannel();
    }

    @Override
    public boolean deactivateByAID(String aid) {
        try {
            List<Command> commands = new ArrayList<>();
            commands.add(new Command(0, "00A4040009A00000015143525300", ".*9000$"));
            String aidLengthHex = String.format("%02x", aid.length() / 2);
            Logger.d("aidLengthValueHex " + aidLengthHex);
            String aidLengthFinalHex = String.format("%02x", aid.length() / 2 + 2);
            Logger.d("aidLengthValueHexFinal " + aidLengthFinalHex);
            commands.add(new Command(1, "80F00100" +
                    aidLengthFinalHex + "4F" +
                    aidLengthHex + aid, ".*9000$"));
            List<Command> commandList = execSECommands(commands);
            Command command = commandList.get(0);
            return command.checkResult() && commandList.get(1).checkResult();
        } finally {
            closeChannel();
        }
    }

    @Override
    public boolean deactivateByAppCode(String appCode) {
        String aid = SEUtil.getAIDByAppCode(appCode);
        return deactivateByAID(aid);
    }

    @Override
    public boolean deleteCard(String appCode, String cplc) {
        try {
            Script script = apis.getOpenCardScript(appCode, cplc);

            while (true) {
                List<Command> commandList = script.getCommands();
                if (commandList == null || commandList.isEmpty()) {
                    break;
                }
                List<Command> commands = execSECommands(commandList);
                script = apis.nextDeleteScript(cplc, script, commands);
            }

            if (!script.isEndAction()) {
                throw new SmartAccessCardException(1400, "获取开卡后续指令出错");
            }

            return true;
        } finally {
            closeChannel();
        }
    }

    @Override
    public String getActiveAID() {
        try {
            List<Command> commands = new ArrayList<>();
            commands.add(new Command(0, "00A4040009A00000015143525300", ".*9000$"));
            // The response to this query is parsed by CommandUtil.parseActiveAIDCMD.
            commands.add(new Command(1, "80F240000C4F009F700207015C034F9F70", ".*9000$"));
            List<Command> commandList = execSECommands(commands);
            Command command = commandList.get(1);
            boolean checkResult = command.checkResult();
            if (!checkResult) {
                return "";
            }
            return CommandUtil.parseActiveAIDCMD(command.getResult());
        } finally {
            closeChannel();
        }
    }

    @Override
    public String getAppletVersion(String aid) {
        String version = null;
        try {
            List<Command> commands = CommandUtil.buildCommandsAppletVersion(aid);
            List<Command> cmdResultList = execSECommands(commands);
            version = CommandUtil.getAppletVersionFromCommand(cmdResultList.get(1));
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        } finally {
            closeChannel();
        }
        return version;
    }

    @Override
    public String getCPLC() {
        try {
            if (cplc != null && !cplc.isEmpty()) {
                return cplc;
            } else {
                List<Command> commands = CommandUtil.buildCommandsCPLC();
                List<Command> cmdResultList = execSECommands(commands);
                // The CPLC is parsed from the second command's response. The first command is the
                // select.
                cplc = CommandUtil.getCPLCFromCommand(cmdResultList.get(1));
            }
        } catch (SmartAccessCardException e) {
            Logger.e(e.getMessage());
            cplc = null;
        } finally {
            closeChannel();
        }
        return cplc;
    }

    @Override
    public boolean isEnabled() {
        return seNativePresenter.isEnabled();
    }

    @Override
    public boolean issueCard(String aid, String cplc, MifareCardData mifareCardData) {
        try {
            Script script = apis.getIssueScript(aid, cplc, mifareCardData);

            while (true) {
                List<Command> commandList = script.getCommands();
                if (commandList == null || commandList.isEmpty()) {
                    break;
                }
                List<Command> commands = execSECommands(commandList);
                script = apis.nextIssueScript(cplc, script, commands);
            }

            if (!script.isEndAction()) {
                throw new SmartAccessCardException(1400, "获取开卡后续指令出错");
            }

            return true;
        } finally {
            closeChannel();
        }
    }

    @Override
    public boolean openAuthTunnel() {
        return execAuthTunnel(TUNNEL_OPEN);
    }

    @Override
    public String openChannel(ISENativePresenter.ChannelType channelType, String aid) {
        return seNativePresenter.openChannel(channelType, aid);
    }

    @Override
    public List<SmartCard> queryCardList() {
        try {
            List<SmartCard> smartCardList = apis.getCardList(getCPLC());
            for (SmartCard smartCard : smartCardList) {
                smartCard.setAid(SEUtil.getAIDByAppCode(smartCard.getAppCode()));
            }

            return smartCardList;
        } catch (SmartAccessCardException sce) {
            sce.printStackTrace();
            throw sce;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SmartAccessCardException(1600, e.getMessage());
        }
    }

    @Override
    public void shutDownService() {
        seNativePresenter.shutDownService();
    }

    @Override
    public String transmit(String command) throws IOException {
        return seNativePresenter.transmit(command);
    }

    @Override
    public boolean updateCard(String aid, VerificationData verificationData) {
        boolean updateResult;
        final String version = getAppletVersion(aid);

        // Null or empty section data is rejected with 1350 before any update command is sent.
        if (verificationData != null && verificationData.getSectionData() != null && verificationData.getSectionData().size() != 0) {
            if (SEUtil.allowUpgradeByCmd(version)) {
                updateResult = updateCardByCMD(aid, verificationData);
            } else {
                updateResult = updateCardByAPI(aid, verificationData);
            }

            if (!updateResult) {
                throw new SmartAccessCardException(1350, "更新失败");
            } else if (verificationData.getActualSectionSize() < verificationData.getExpectSectionSize()) { // 部分扇区更新成功的情况
                throw new SmartAccessCardException(1360, "更新部分扇区成功");
            } else {
                return updateResult;
            }
        } else {
            Logger.e("Error verificationData:\n" + verificationData);
            throw new SmartAccessCardException(1350, "当前扇区无更新Key");
        }
    }
}
