/*
 * Carries one binding-state event as five integers set once by the constructor: an overall status,
 * the SE and UWB device binding counts, and the SE instruction code and error status. The fields
 * are private and have no setters, so readers see only the values passed in, through the getters
 * or the toString summary.
 */
package com.ralvelor.uwb;

/** @hide */
public class NxpUwbBindingStateEvent {
    private int mStatus;
    /* maximum limit for Embedded SE binding
       1. block state after boot
       2. running state binding count
    */
    private int mSeBindingCount;
    private int mUwbsBindingCount;

    private int mSeInstructionCode;
    private int mSeErrorStatus;

    /**
     * The last argument, seStatus, is stored as mSeErrorStatus and comes back from
     * getSeErrorStatus, not from getStatus.
     */
    public NxpUwbBindingStateEvent(int status, int SeBindingCount, int uwbsBindingCount,
            int seInstrctionCode, int seStatus) {
        mStatus = status;
        mSeBindingCount = SeBindingCount;
        mUwbsBindingCount = uwbsBindingCount;
        mSeInstructionCode = seInstrctionCode;
        mSeErrorStatus = seStatus;
    }

    public int getSeBindingCount() {
        return mSeBindingCount;
    }

    public int getSeErrorStatus() {
        return mSeErrorStatus;
    }

    public int getSeInstructionCode() {
        return mSeInstructionCode;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getUwbsBindingCount() {
        return mUwbsBindingCount;
    }

    @Override
    public String toString() {
        return " NxpUwbBindingStateEvent {  Status = " + mStatus + ", SeBindingCount = "
                + mSeBindingCount + ", UwbsBindingCount = " + mUwbsBindingCount +
                ", seInstrctionCode=" + mSeInstructionCode + ", seErrorStatus=" + mSeErrorStatus +
                "}";
    }
}
