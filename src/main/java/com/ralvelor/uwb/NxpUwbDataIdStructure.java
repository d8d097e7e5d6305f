/*
 * Holds one data entry's id, type, size, use count and download status, as passed to the
 * constructor. Each value is exposed through a getter, and toString formats all five.
 */
package com.ralvelor.uwb;

/**
 * NXP UWB Data ID Structure class.
 *
 */

/**
 * @hide
 */
public final class NxpUwbDataIdStructure {

    private byte mDataId;
    private byte mDataType;
    /**
     * This is the only int field. The other four are bytes, which Java treats as signed, so an id
     * or count given as (byte)0xC8 reads back as -56.
     */
    private int mDataSize;
    private byte mDataUseCount;
    private byte mDataDownloadStatus;

    public NxpUwbDataIdStructure(byte dataId, byte dataType, int dataSize, byte dataUseCount, byte dataDownloadStatus) {
        mDataId = dataId;
        mDataType = dataType;
        mDataSize = dataSize;
        mDataUseCount = dataUseCount;
        mDataDownloadStatus = dataDownloadStatus;
    }

    public byte getDataDownloadStatus() {
        return this.mDataDownloadStatus;
    }

    public byte getDataId() {
        return this.mDataId;
    }

    public int getDataSize() {
        return this.mDataSize;
    }

    public byte getDataType() {
        return this.mDataType;
    }

    public byte getDataUseCount() {
        return this.mDataUseCount;
    }

    @Override
    public String toString() {
        // DataId is wrapped in single quotes but still printed as a signed decimal, so the byte
        // 0xFF appears as DataId='-1'.
        return "NxpUwbDataIdStructure { " +
                "DataId='" + mDataId + "', " +
                "DataType=" + mDataType + ", " +
                "DataSize=" + mDataSize + ", " +
                "DataUseCount=" + mDataUseCount + ", " +
                "DataDownloadStatus=" + mDataDownloadStatus +
                '}';
    }
}
