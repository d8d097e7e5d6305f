/*
 * Stand-in for the maker's APDU library command runner (not in the tree, not served by any registry; its name is
 * not known, the script task holds it as "apduExecutor"). It runs a script step's commands on the secure element
 * through its channel manager (an ApduExecutor, e.g. OmaApdu): a SELECT by AID (00A404...) fetches a logical
 * channel on that AID, any other command is sent on the current channel. Each answer goes into its command; the
 * run stops at the first answer that fails its checker (a regular expression) or, with no checker, does not end
 * in 9000. The result's data is the channel the next step goes on with; its code is "0" when every command passed.
 */
package com.meizu.apdu;

import android.content.Context;

import com.meizu.apdu.bean.Content;
import com.meizu.apdu.channel.Channel2;
import com.meizu.tsmcommon.bean.Command;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.util.HexUtil;

import java.util.List;
import java.util.regex.Pattern;

public class ApduCommandExecutor {
    private ApduExecutor channelManager;

    public void setChannelManager(ApduExecutor channelManager) {
        this.channelManager = channelManager;
    }

    public ApduExecutor getChannelManager() {
        return channelManager;
    }

    public TaskResult<Channel2> executeCommands(Context context, List<Command> commands, Channel2 channel) {
        TaskResult<Channel2> result = new TaskResult<>();
        result.setResult_code("0");
        result.setResult_msg("success");
        try {
            for (Command command : commands) {
                String apdu = command.getCommand();
                if (apdu.toUpperCase().startsWith("00A404") && apdu.length() >= 10) {
                    Content content = new Content();
                    int aidLength = Integer.parseInt(apdu.substring(8, 10), 16);
                    content.setInstance_id(apdu.substring(10, Math.min(apdu.length(), 10 + aidLength * 2)));
                    content.setChannelType(1);
                    TaskResult<Channel2> fetched = channelManager.fetchChannel(context, content);
                    if (!"0".equals(fetched.getResult_code())) {
                        command.setResult(fetched.getResult_msg());
                        result.setResult_code(fetched.getResult_code());
                        result.setResult_msg(fetched.getResult_msg());
                        break;
                    }
                    channel = fetched.getData();
                    command.setResult("9000");
                    continue;
                }
                if (channel == null) {
                    result.setResult_code("499999");
                    result.setResult_msg("no channel open for " + apdu);
                    break;
                }
                String answer = HexUtil.bytesToHex(channel.transmit(HexUtil.hexToBytes(apdu)));
                command.setResult(answer);
                String checker = command.getChecker();
                boolean passed = checker == null || checker.isEmpty()
                        ? answer != null && answer.endsWith("9000")
                        : answer != null && Pattern.matches(checker, answer);
                if (!passed) {
                    result.setResult_code("400902");
                    result.setResult_msg(answer + ",response error");
                    break;
                }
            }
        } catch (Exception e) {
            result.setResult_code("499999");
            result.setResult_msg(e.getMessage());
        }
        result.setData(channel);
        return result;
    }
}
