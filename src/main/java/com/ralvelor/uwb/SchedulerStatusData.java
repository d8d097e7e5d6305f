/*
 * Parses and holds a scheduler status report: a session count followed by that many
 * SchedulerSessionData records. getObject wraps the bytes in one buffer and reads the count first.
 * It then hands that same buffer to SchedulerSessionData.getObject once per record, so the records
 * are read back to back.
 */
package com.ralvelor.uwb;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SchedulerStatusData {
    public SchedulerStatusData(int sessionCount, SchedulerSessionData[] schedulerSessionData) {
        this.mSessionCount = sessionCount;
        this.mSchedulerSessionData = schedulerSessionData;
    }

    public SchedulerStatusData() {
    }

    public SchedulerSessionData[] getSchedulerSessionData() {
        // Returns a shallow copy: replacing entries in the result does not affect this object, but
        // the records inside are shared. The array must already be set, or reading its length
        // throws NullPointerException.
        return Arrays.copyOfRange(this.mSchedulerSessionData, 0, this.mSchedulerSessionData.length);
    }

    public int getSessionCount() {
        return this.mSessionCount;
    }

    public void setSchedulerSessionData(SchedulerSessionData[] schedulerSessionData) {
        this.mSchedulerSessionData = schedulerSessionData;
    }

    public void setSessionCount(int sessionCount) {
        this.mSessionCount = sessionCount;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SchedulerStatusData {");
        sb.append(", sessionCount = " + this.mSessionCount);
        sb.append(", sessionData = " + Arrays.toString(this.mSchedulerSessionData));
        sb.append("}");
        return sb.toString();
    }

    public static SchedulerStatusData getObject(byte[] data) {
        SchedulerStatusData v = new SchedulerStatusData();
        ByteBuffer bb = ByteBuffer.wrap(data);
        int sessionCount = NxpUwbUtil.getInt(bb, (byte) 1);
        v.setSessionCount(sessionCount);
        // With a count of 0 the array is empty and no record is read.
        SchedulerSessionData[] sessionData = new SchedulerSessionData[sessionCount];
        for (int i = 0; i < sessionCount; i++) {
            sessionData[i] = SchedulerSessionData.getObject(bb);
        }
        v.setSchedulerSessionData(sessionData);
        return v;
    }

    /**
     * Outside getObject nothing keeps the count equal to the array length, since both setters
     * accept any value.
     */
    int mSessionCount;
    SchedulerSessionData[] mSchedulerSessionData;
}
