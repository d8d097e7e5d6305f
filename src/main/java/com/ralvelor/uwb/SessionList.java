/*
 * Groups a status, a session count and an array of SessionData, exactly as passed to the
 * constructor or setters. No method checks that the count matches the array length.
 */
package com.ralvelor.uwb;

import java.util.Arrays;

public class SessionList {

    public SessionList(int status, int sessionCount, SessionData[] sessionData) {
        this.mStatus = status;
        this.mSessionCount = sessionCount;
        this.mSessionData = sessionData;
    }

    public int getSessionCount() {
        return mSessionCount;
    }

    public SessionData[] getSessionData() {
        // Shallow copy, as in SchedulerStatusData: the array is new, but the SessionData objects
        // are shared. A null array makes this throw NullPointerException.
        return Arrays.copyOfRange(this.mSessionData, 0, this.mSessionData.length);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setSessionCount(int sessionCount) {
        this.mSessionCount = sessionCount;
    }

    public void setSessionData(SessionData[] sessionData) {
        this.mSessionData = sessionData;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SessionList{");
        sb.append("status = " + this.mStatus);
        sb.append(", sessionCount = " + this.mSessionCount);
        // Arrays.toString prints "null" for a null array, so toString still works when
        // getSessionData would throw.
        sb.append(", sessionData = " + Arrays.toString(this.mSessionData));
        sb.append("}");
        return sb.toString();
    }

    int mStatus;
    int mSessionCount;
    SessionData[] mSessionData;
}
