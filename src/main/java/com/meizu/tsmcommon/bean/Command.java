package com.meizu.tsmcommon.bean;

/**
 * One APDU of a TSM task: the command sent to the SE (hex) and the SE's answer (hex, ending in its
 * status word).
 */
public class Command {
    private String command;
    private String result;
    /** Step reached when this command runs, and the regular expression its answer must match (none: ends in 9000). */
    private Integer progress;
    private String checker;

    public Command() {
    }

    /**
     * progress and checker stay null, so the answer must end in 9000.
     */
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

    /**
     * The SE's answer is filled in after sending; the command itself has no setter.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public Integer getProgress() {
        return progress;
    }

    public String getChecker() {
        return checker;
    }
}
