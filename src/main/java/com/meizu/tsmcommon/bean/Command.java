package com.meizu.tsmcommon.bean;

/**
 * One APDU of a TSM task: the command sent to the SE (hex) and the SE's answer (hex, ending in its
 * status word).
 */
public class Command {
    private String command;
    private String result;

    public Command() {
    }

    public Command(String command, String result) {
        this.command = command;
        this.result = result;
    }

    public String getCommand() {
        return command;
    }

    public String getResult() {
        return result;
    }
}
