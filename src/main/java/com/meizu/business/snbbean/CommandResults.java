package com.meizu.business.snbbean;

import com.meizu.tsmcommon.bean.Command;

import java.util.List;

/**
 * The results of one step's APDU commands, sent back to the script server with the next request
 * (SnbRequest.command_results): whether every command ran, and the commands with their answers.
 * Field names are the keys sent on the wire.
 */
public class CommandResults {
    /**
     * False until set, so a results object that was never filled in reports failure.
     */
    private boolean succeed;
    /**
     * Null until set.
     */
    private List<Command> results;

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setResults(List<Command> results) {
        this.results = results;
    }

    public List<Command> getResults() {
        return results;
    }
}
