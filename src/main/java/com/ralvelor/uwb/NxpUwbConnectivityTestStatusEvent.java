/*
 * Carries the three integers of a connectivity test status report: an overall status, an SE
 * instruction code and an SE error status. They are set in the constructor, read back through
 * getters and printed by toString.
 */
package com.ralvelor.uwb;

/**
 * NXP UWB Connectivity Test Status Event class.
 *
 */

/**
 * @hide
 */
public class NxpUwbConnectivityTestStatusEvent {

    private int mStatus;
    private int mSeInstructionCode;
    private int mSeErrorStatus;

    /**
     * Stores the values exactly as given, with no range check and no lookup against
     * NxpUwbConstants.
     */
    public NxpUwbConnectivityTestStatusEvent(int status, int seInstructionCode, int seErrorStatus) {
        mStatus = status;
        mSeInstructionCode = seInstructionCode;
        mSeErrorStatus = seErrorStatus;
    }

    public int getSeErrorStatus() {
        return this.mSeErrorStatus;
    }

    public int getSeInstructionCode() {
        return this.mSeInstructionCode;
    }

    public int getStatus() {
        return this.mStatus;
    }

    @Override
    public String toString() {
       return  " NxpUwbConnectivityTestStatusEvent {  Status="    + mStatus +
                ", seInstructionCode=" + mSeInstructionCode +
                ", seErrorStatus=" + mSeErrorStatus +
                '}';
   }

}
