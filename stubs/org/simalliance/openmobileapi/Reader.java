// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi.Reader), outside code.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** One secure-element slot; sessions opened on it talk to its element. */
public class Reader {
    private final SEService service;
    private final String name;
    private final SecureElement element;
    private final List<Session> sessions = new ArrayList<>();

    Reader(SEService service, String name, SecureElement element) {
        this.service = service;
        this.name = name;
        this.element = element;
    }

    public String getName() {
        return name;
    }

    public SEService getSEService() {
        return service;
    }

    public boolean isSecureElementPresent() {
        return element != null;
    }

    public synchronized Session openSession() throws IOException {
        if (!service.isConnected()) {
            throw new IllegalStateException("service not connected to system");
        }
        if (element == null) {
            throw new IOException("secure element not present");
        }
        Session session = new Session(this, element);
        sessions.add(session);
        return session;
    }

    public synchronized void closeSessions() {
        for (Session s : new ArrayList<>(sessions)) {
            s.close();
        }
        sessions.clear();
    }
}
