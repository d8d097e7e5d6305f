/*
 * Stand-in for the maker's APDU library bean com.meizu.apdu.bean.Content (not in the tree, not served by any
 * registry): what an APDU run works on, the applet instance (AID in hex, or "cplc"), the channel type (0 basic,
 * 1 logical) and media (0 eSE, 1 SD, 2 SIM), the commands, and what the run reports back (the select status
 * word, the progress reached). Field names are the wire keys.
 */
package com.meizu.apdu.bean;

import com.meizu.tsmcommon.bean.Command;

import java.util.List;

public class Content {
    private String instance_id;
    private int channelType;
    private int mediaType;
    private List<Command> command_list;
    private String channel_status;
    private String progress_current;

    public String getInstance_id() {
        return instance_id;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public List<Command> getCommands() {
        return command_list;
    }

    public void setCommands(List<Command> commands) {
        this.command_list = commands;
    }

    public void setChannel_status(String channel_status) {
        this.channel_status = channel_status;
    }

    public void setProgress_current(String progress_current) {
        this.progress_current = progress_current;
    }
}
