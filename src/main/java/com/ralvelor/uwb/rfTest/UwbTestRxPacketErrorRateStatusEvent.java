/*
 * Carries the result of one PER Rx test notification: the status byte, thirteen counters decoded
 * from 3-byte fields, and optional antenna vendor data with CFO. The constructor takes the
 * counters in the order the handler reads them from the payload. Inserting or reordering a field
 * therefore means changing both places together. Because all thirteen counter parameters are long,
 * the compiler cannot catch a swapped pair.
 */
package com.ralvelor.uwb.rfTest;

public class UwbTestRxPacketErrorRateStatusEvent {
    private int mStatus;
    private long mAttempts;
    private long mAcqDetect;
    private long mAcqReject;
    private long mRxFail;
    private long mSyncCirReady;
    private long mSfdFail;
    private long mSfdFound;
    private long mPhrDecError;
    private long mPhrBitError;
    private long mPsduDecError;
    private long mPsduBitError;
    private long mStsFound;
    private long mEof;

    private UwbTestRfVendorData mUwbTestRfVendorData;

    public UwbTestRxPacketErrorRateStatusEvent(int status, long attempts, long acqDetect, long acqReject,long rxFail,long syncCirReady,long sfdFail,long sfdFound,long phrDecError,long phrBitError,long psduDecError,long psduBitError,long stsFound,long eof, UwbTestRfVendorData uwbTestRfVendorData)
    {
        mStatus=status;
        mAttempts=attempts;
        mAcqDetect=acqDetect;
        mAcqReject=acqReject;
        mRxFail=rxFail;
        mSyncCirReady=syncCirReady;
        mSfdFail=sfdFail;
        mSfdFound=sfdFound;
        mPhrDecError=phrDecError;
        mPhrBitError=phrBitError;
        mPsduDecError=psduDecError;
        mPsduBitError=psduBitError;
        mStsFound=stsFound;
        mEof=eof;
        mUwbTestRfVendorData=uwbTestRfVendorData;

    }
    public int getStatus() {
        return mStatus;
    }
    public long getAttempts() {
        return mAttempts;
    }

    public long getAcqDetect() {
        return mAcqDetect;
    }

    public long getAcqReject() {
        return mAcqReject;
    }

    public long getRxFail() {
        return mRxFail;
    }

    public long getSyncCirReady() {
        return mSyncCirReady;
    }

    public long getSfdFail() {
        return mSfdFail;
    }

    public long getSfdFound() {
        return mSfdFound;
    }

    public long getPhrDecError() {
        return mPhrDecError;
    }
    public long getPhrBitError() {
        return mPhrBitError;
    }
    public long getPsduDecError() {
        return mPsduDecError;
    }
    public long getPsduBitError() {
        return mPsduBitError;
    }
    public long getStsFound() {
        return mStsFound;
    }
    public long getEof() {
        return mEof;
    }

    /**
     * Returns null when the payload ended after the counters, or when its vendor block had a type
     * or size the handler does not decode. Otherwise it returns a shallow clone whose mode and CFO
     * are independent while the antenna list is shared.
     */
    public UwbTestRfVendorData getRxAntennaInfo() {
        // vendor data is absent when the notification carried none
        if (mUwbTestRfVendorData == null) {
            return null;
        }
        return mUwbTestRfVendorData.clone();
    }


    @Override
    public String toString() {
        // The vendor data is printed through its own toString, which lists the mode, each antenna
        // and the CFO. An absent vendor block prints as null.
        return " UwbTestRxPacketErrorRateStatusEvent { " +
                " Status = " + mStatus +
                ", Attempts = " + mAttempts +
                ", AcqDetect = " + mAcqDetect +
                ", AcqReject = " + mAcqReject +
                ", RxFail = " + mRxFail +
                ", SyncCirReady = " + mSyncCirReady +
                ", SfdFail = " + mSfdFail +
                ", SfdFound = " + mSfdFound +
                ", PhrDecError = " + mPhrDecError +
                ", PhrBitError = " + mPhrBitError +
                ", PsduDecError = " + mPsduDecError +
                ", PsduBitError = " + mPsduBitError +
                ", StsFound = " + mStsFound +
                ", Eof = " + mEof +
                ", UwbTestRfVendorData = " + mUwbTestRfVendorData +
                '}';
    }

}
