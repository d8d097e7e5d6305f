/*
 * Holds one session's ID, type and state as ints, set by the constructor or setters; toString
 * shows the ID in hex.
 */
package com.ralvelor.uwb;

public class SessionData {
    public SessionData(int sessionId, int sessionType, int sessionState) {
        this.mSessionId = sessionId;
        this.mSessionType = sessionType;
        this.mSessionState = sessionState;
    }

    /**
     * The int ID widens to long with its sign kept, so an ID of -1 comes back as -1L, not
     * 0xFFFFFFFF.
     */
    public long getSessionId() {
        return mSessionId;
    }

    public int getSessionState() {
        return mSessionState;
    }

    public int getSessionType() {
        return mSessionType;
    }

    public void setSessionId(int sessionId) {
        this.mSessionId = sessionId;
    }

    public void setSessionState(int sessionState) {
        this.mSessionState = sessionState;
    }

    public void setSessionType(int sessionType) {
        this.mSessionType = sessionType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SessionData{");
        sb.append("sessionId = " + NxpUwbUtil.toHexString(this.mSessionId));
        sb.append(", sessionType = " + this.mSessionType);
        sb.append(", sessionState = " + this.mSessionState);
        sb.append("}");
        return sb.toString();
    }

    int mSessionId;
    int mSessionType;
    int mSessionState;
}
