/*
 * Read-only holder for one server reply: a session, the next step, a list of Command objects and
 * extra info. It has only getters, so nothing in this class sets the fields.
 */
package com.meizu.business.snbbean;

import com.meizu.tsmcommon.bean.Command;

import java.util.List;

public class ResponseData {

    private String session;

    private String next_step;
    private List<Command> commands;

    private String extra_info;

    public String getSession() {
        return session;
    }

    public String getNext_step() {
        return next_step;
    }

    public List<Command> getCommands() {
        return commands;
    }

    public String getExtra_info() {
        return extra_info;
    }
}
