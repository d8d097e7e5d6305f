/*
 * Stand-in for the maker's APDU library entry com.meizu.apdu.oma.fundation.NfcObject (not in the tree, not served
 * by any registry): one opened channel in the channel cache, with the instance, channel type and media it was
 * opened for and the select response.
 */
package com.meizu.apdu.oma.fundation;

import com.meizu.apdu.channel.Channel2;

public class NfcObject {
    private String instance_id;
    private int channelType;
    private int mediaType;
    private byte[] response;
    private Channel2 nfcChannel;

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

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public Channel2 getNfcChannel() {
        return nfcChannel;
    }

    public void setNfcChannel(Channel2 nfcChannel) {
        this.nfcChannel = nfcChannel;
    }
}
