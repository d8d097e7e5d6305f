/*
 * Carries one binding-status event as five integers set once by the constructor: the SE status,
 * the remaining binding count, the binding state, and the SE instruction code and error status.
 * The fields are private and have no setters, and toString prints all five.
 */
package com.ralvelor.uwb;

/** @hide */
public class NxpUwbBindingStatusEvent {
    private int mSeStatus;
    /* maximum limit for Embedded SE binding
        1. block state after boot
        2. running state binding count
    */
    private int mBindingCountRemaining;
    private int mBindingState;
    private int mSeInstructionCode;
    private int mSeErrorStatus;

    /**
     * Two arguments carry status: the first, status, becomes mSeStatus and is read by getSeStatus,
     * while the last, seStatus, becomes mSeErrorStatus and is read by getSeErrorStatus.
     */
    public NxpUwbBindingStatusEvent(int status, int bindingCountRemaining, int bindingState, int seInstrctionCode, int seStatus) {
        mSeStatus = status;
        mBindingCountRemaining = bindingCountRemaining;
        mBindingState = bindingState;
        mSeInstructionCode = seInstrctionCode;
        mSeErrorStatus = seStatus;
    }

    public int getBindingCountRemaining() {
        return mBindingCountRemaining;
    }

    public int getBindingState() {
        return mBindingState;
    }

    public int getSeErrorStatus() {
        return mSeErrorStatus;
    }

    public int getSeInstructionCode() {
        return mSeInstructionCode;
    }

    public int getSeStatus() {
        return mSeStatus;
    }

    @Override
    public String toString() {
        return " NxpUwbBindingStatusEvent {  SeStatus = " + mSeStatus + ", BindingCountRemaining = " + mBindingCountRemaining + ", BindingState = " + mBindingState +", seInstrctionCode=" + mSeInstructionCode +", seErrorStatus=" + mSeErrorStatus + "}";
    }
}
