package com.ralvelor.uwb;

/** @hide */
public class NxpUwbCalibData {
    /**
      * Status code for data received for calibration
      *
      */
    private byte mStatus;
    /**
      * Indicates the length of the calibration payload
      *
      */
    private int mLength;
    /**
     * Value param will carry the calibration payload.
     *
     */
    private byte[] mValue;

    /**
     * Creates NxpUwbCalibData instance
     *
     */
    public NxpUwbCalibData(byte status, int length, byte[] value) {
        // The length is stored apart from the array and is never checked against value.length.
        mStatus = status;
        mLength = length;
        // The array is kept by reference, so later changes by the caller show through
        // getCalibrationPayload.
        mValue = value;
    }

    /**
     * Gives calibration payload byte[] array.
     *
     * @return byte[] containing Calibration payload
     *
     */
    public byte[] getCalibrationPayload() {
        // Returns a copy so that callers cannot alter the stored payload; throws if the payload is
        // null.
        return mValue.clone();
    }

    /**
     * Gives the length of the CalibrationPayload.
     *
     * @return int containing the payload length
     *
     */
    public int getLength() {
        return mLength;
    }

    /**
     *  Provides status of data received during calibration.
     *
     * @return byte containing status
     *
     */
    public byte getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        // The payload is printed as hex so binary calibration data stays readable in logs.
        return "NxpUwbCalibData { mStatus = " +mStatus +", mLength = "
                           +mLength + ", mValue = " +NxpUwbUtil.toHexString(mValue) +"}";
    }
}
