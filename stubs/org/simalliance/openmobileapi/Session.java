// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi.Session), outside code.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/** A connection to the element; opens the basic channel (0) and logical channels (1..19). */
public class Session {
    private final Reader reader;
    private final SecureElement element;
    private final List<Channel> channels = new ArrayList<>();
    private boolean closed;

    Session(Reader reader, SecureElement element) {
        this.reader = reader;
        this.element = element;
    }

    public Reader getReader() {
        return reader;
    }

    public byte[] getATR() {
        return element.getAtr();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closeChannels();
        closed = true;
    }

    public synchronized void closeChannels() {
        for (Channel c : new ArrayList<>(channels)) {
            c.close();
        }
        channels.clear();
    }

    public Channel openBasicChannel(byte[] aid) throws IOException {
        return open(aid, true);
    }

    public Channel openLogicalChannel(byte[] aid) throws IOException {
        return open(aid, false);
    }

    private synchronized Channel open(byte[] aid, boolean basic) throws IOException {
        if (closed) {
            throw new IllegalStateException("session is closed");
        }
        int number = basic ? 0 : element.allocateLogicalChannel();
        if (basic && element.isBasicChannelInUse()) {
            return null;
        }
        if (number < 0) {
            throw new java.util.MissingResourceException("no free logical channel", "Session", "");
        }
        byte[] selectResponse = null;
        if (aid != null) {
            selectResponse = element.select(number, aid);
            int sw = SecureElement.sw(selectResponse);
            if (sw == 0x6A82) {
                element.releaseChannel(number);
                throw new NoSuchElementException("SELECT failed, SW 6A82: applet not found");
            }
            if (sw != 0x9000 && (sw & 0xFF00) != 0x6200 && (sw & 0xFF00) != 0x6300) {
                element.releaseChannel(number);
                throw new IOException(String.format("SELECT failed, SW %04X", sw));
            }
        }
        if (basic) {
            element.setBasicChannelInUse(true);
        }
        Channel channel = new Channel(this, element, number, selectResponse);
        channels.add(channel);
        return channel;
    }

    synchronized void channelClosed(Channel channel) {
        channels.remove(channel);
    }
}
