// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi.Channel), outside code.
package org.simalliance.openmobileapi;

import java.io.IOException;

/** An open channel to the element; transmit sends one APDU and returns data plus SW1 SW2. */
public class Channel {
    private final Session session;
    private final SecureElement element;
    private final int number;
    private final byte[] selectResponse;
    private boolean closed;

    Channel(Session session, SecureElement element, int number, byte[] selectResponse) {
        this.session = session;
        this.element = element;
        this.number = number;
        this.selectResponse = selectResponse;
    }

    public Session getSession() {
        return session;
    }

    public boolean isBasicChannel() {
        return number == 0;
    }

    public byte[] getSelectResponse() {
        return selectResponse == null ? null : selectResponse.clone();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        element.releaseChannel(number);
        if (number == 0) {
            element.setBasicChannelInUse(false);
        }
        session.channelClosed(this);
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (isClosed()) {
            throw new IllegalStateException("channel is closed");
        }
        if (command == null || command.length < 4) {
            throw new IllegalArgumentException("command must have at least 4 bytes");
        }
        // MANAGE CHANNEL is not allowed through the API.
        if ((command[1] & 0xFF) == 0x70) {
            throw new SecurityException("MANAGE CHANNEL command not allowed");
        }
        return element.process(number, command);
    }
}
