/*
 * Stand-in for the usage-stats SDK's com.meizu.statsapp.v3.lib.plugin.emitter.StoredEvent (the maker's SDK, not
 * served by any registry): one row of the offline event table. The payload is kept as its JSON text, with its
 * session id ("sid") and source ("source") fields in their own columns. The SDK's event encryption is not in
 * the tree: the encrypt value is the mode the caller names, and the data stays plain JSON.
 */
package com.meizu.statsapp.v3.lib.plugin.emitter;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

public class StoredEvent {
    private long id;
    private String sessionId;
    private String source;
    private int encrypt;
    private String data;
    private String dateCreated;

    public static StoredEvent fromPayload(int encrypt, TrackerPayload payload) {
        StoredEvent event = new StoredEvent();
        event.encrypt = encrypt;
        Object sid = payload.get("sid");
        Object source = payload.get("source");
        event.sessionId = sid == null ? null : sid.toString();
        event.source = source == null ? null : source.toString();
        event.data = payload.toString();
        return event;
    }

    /** The stored event's payload, or null when its data does not read back. */
    public static TrackerPayload toPayload(StoredEvent event) {
        TrackerPayload payload = TrackerPayload.fromString(event.data);
        if (payload != null && event.source != null) {
            payload.add("source", event.source);
        }
        return payload;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
