// Stand-in for the smart access-card (door-card) SDK's APDU bean com.elterix.smartAC.common.bean.Command (outside code, not
// in the tree): one hex APDU of a script with its place in the script, the regular expression its answer must match
// and, once sent, the answer. An update command is one that writes a sector (CommandUtil.UPDATE_SECTOR, 80D6).
package com.elterix.smartAC.common.bean;

import com.elterix.smartAC.common.utils.CommandUtil;

import java.util.regex.Pattern;

public class Command {
    private final int index;
    private final String command;
    private final String checker;
    private String result;

    public Command(int index, String command, String checker) {
        this.index = index;
        this.command = command;
        this.checker = checker;
    }

    public int getIndex() {
        return index;
    }

    public String getCommand() {
        return command;
    }

    public String getChecker() {
        return checker;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isUpdateCommand() {
        return command != null && command.toUpperCase().startsWith(CommandUtil.UPDATE_SECTOR);
    }

    /** Whether the answer matches the checker (with no checker: ends in 9000). */
    public boolean checkResult() {
        if (result == null) {
            return false;
        }
        if (checker == null || checker.isEmpty()) {
            return result.endsWith("9000");
        }
        return Pattern.matches(checker, result);
    }

    @Override
    public String toString() {
        return "Command{index=" + index + ", command=" + command + ", checker=" + checker + ", result=" + result + "}";
    }
}
