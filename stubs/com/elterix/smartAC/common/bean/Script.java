// Stand-in for the smart access-card (door-card) SDK's script bean com.elterix.smartAC.common.bean.Script (outside code, not
// in the tree): one batch of APDUs the door-card server sends, the session it belongs to, and whether the server marked
// it as the script's end.
package com.elterix.smartAC.common.bean;

import java.util.List;

public class Script {
    private final String session;
    private final List<Command> commands;
    private final boolean endAction;

    public Script(String session, List<Command> commands, boolean endAction) {
        this.session = session;
        this.commands = commands;
        this.endAction = endAction;
    }

    public String getSession() {
        return session;
    }

    public List<Command> getCommands() {
        return commands;
    }

    public boolean isEndAction() {
        return endAction;
    }
}
