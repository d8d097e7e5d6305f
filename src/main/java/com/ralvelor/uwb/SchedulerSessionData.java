/*
 * Holds one session's scheduler record: a session ID, a status, counts of successful and
 * unsuccessful scheduling, and a priority. A record is built either through the full constructor
 * or by getObject. getObject reads the five fields in turn from a buffer through NxpUwbUtil.
 * SchedulerStatusData calls the buffer form once per record on one shared buffer to parse a list.
 */
package com.ralvelor.uwb;

import java.nio.ByteBuffer;

public class SchedulerSessionData {
    public SchedulerSessionData(long sessionId, int schedulerStatus, int noOfSuccessfulScheduling, int noOfUnSuccessfulScheduling, int priority) {
        this.mSessionId = sessionId;
        this.mSchedulerStatus = schedulerStatus;
        this.mNoOfSuccessfulScheduling = noOfSuccessfulScheduling;
        this.mNoOfUnSuccessfulScheduling = noOfUnSuccessfulScheduling;
        this.mPriority = priority;
    }

    /**
     * Leaves every field at zero; getObject fills them in afterwards through the setters.
     */
    public SchedulerSessionData() {
    }

    public int getNoOfSuccessfulScheduling() {
        return this.mNoOfSuccessfulScheduling;
    }

    public int getNoOfUnSuccessfulScheduling() {
        return this.mNoOfUnSuccessfulScheduling;
    }

    public int getPriority() {
        return this.mPriority;
    }

    public int getSchedulerStatus() {
        return this.mSchedulerStatus;
    }

    public long getSessionId() {
        return this.mSessionId;
    }

    public void setNoOfSuccessfulScheduling(int noOfSuccessfulScheduling) {
        this.mNoOfSuccessfulScheduling = noOfSuccessfulScheduling;
    }

    public void setNoOfUnSuccessfulScheduling(int noOfUnSuccessfulScheduling) {
        this.mNoOfUnSuccessfulScheduling = noOfUnSuccessfulScheduling;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public void setSchedulerStatus(int schedulerStatus) {
        this.mSchedulerStatus = schedulerStatus;
    }

    public void setSessionId(long sessionId) {
        this.mSessionId = sessionId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SchedulerSessionData {");
        sb.append("sessionId = " + this.mSessionId);
        sb.append(", schedulerStatus = " + this.mSchedulerStatus);
        sb.append(", noOfSuccessfulScheduling = " + this.mNoOfSuccessfulScheduling);
        sb.append(", noOfUnSuccessfulScheduling = " + this.mNoOfUnSuccessfulScheduling);
        sb.append(", priority = " + this.mPriority);
        sb.append("}");
        return sb.toString();
    }

    public static SchedulerSessionData getObject(byte[] p) {
        // ByteBuffer.wrap starts at position 0 with big-endian order, and throws
        // NullPointerException on a null array.
        return getObject(ByteBuffer.wrap(p));
    }

    /**
     * The five reads run in a fixed order on the same buffer, and SchedulerStatusData relies on
     * that order when it parses several records from one buffer. Moving or dropping any line
     * therefore shifts which value lands in every later field, in this record and in the ones
     * after it.
     */
    public static SchedulerSessionData getObject(ByteBuffer p) {
        SchedulerSessionData v = new SchedulerSessionData();
        v.setSessionId(NxpUwbUtil.getLongLE(p, (byte) 3));
        v.setSchedulerStatus(NxpUwbUtil.getInt(p, (byte) 1));
        v.setNoOfSuccessfulScheduling(NxpUwbUtil.getIntLE(p));
        v.setNoOfUnSuccessfulScheduling(NxpUwbUtil.getIntLE(p));
        v.setPriority(NxpUwbUtil.getInt(p, (byte) 1));
        return v;
    }

    /**
     * The session ID is kept as a long here, while SessionData stores its ID as an int.
     */
    long mSessionId;
    int mSchedulerStatus;
    int mNoOfSuccessfulScheduling;
    int mNoOfUnSuccessfulScheduling;
    int mPriority;
}
