/*
 * Keeps one UWB session's identity and state and turns raw vendor ranging-report bytes into
 * NxpUwbRangingDataEvent objects for a registered ranging callback. onRangingReportReceived hands
 * the bytes to the session executor. There, onVendorRangingReportReceived reads a fixed header and
 * then, by measurement type, calls either parseFiraTwrData plus parseVendorTwrData or
 * parseFiraOwrAoaData plus parseVendorOwrAoaData. All of these read the same ByteBuffer one after
 * another, so the order of the reads is the wire layout. Status notifications skip the executor
 * and run on the caller's thread, using the handle, id, state and reason code set beforehand
 * through the setters.
 */
package com.ralvelor.uwb;

import android.util.Log;
import android.util.Pair;

import com.ralvelor.uwb.rfTest.UwbTestSessionCallback;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class NxpUwbSession {
    private static final String TAG = "NxpUwbSession";
    /* Session Info */
    private int mSessionHandle = -1;
    /**
     * Both the session handle and the session id stay at -1 until their setters run. toString then
     * prints them as 0xffffffff.
     */
    private int mSessionId = -1;
    /**
     * Stored as a byte. getSessionState widens it with sign extension, so 0x80 reads back as -128.
     * The status callback casts it back to byte.
     */
    private byte mSessionState;
    private boolean mConfigStateEnabled;
    private int mReasonCode;
    private NxpUwbSessionCallBack.RangingSessionCallBack mRangingSessionCallback = null;
    private UwbTestSessionCallback mUwbTestSessionCallback = null;
    /**
     * Floor applied to each two-way RSSI after negating and halving, so no reported value is below
     * -127.
     */
    private static int RSSI_MIN = -127;
    /** Short MAC address Type **/
    private static byte SHORT_MAC_ADDRESS = 0x00;
    /** Extended MAC address Type **/
    private static byte EXTENDED_MAC_ADDRESS = 0x01;
    /** Length of a device's extended MAC address in bytes **/
    private static byte MAC_EXT_ADD_LEN = 8;
    /** Length of a device's short MAC address in bytes **/
    private static byte MAC_SHORT_ADD_LEN = 2;
    /**
     * Must be set through setSessionExecutor before any ranging report arrives. Otherwise
     * executeCallback catches the NullPointerException, and the report is dropped after being
     * logged.
     */
    private Executor mExecutor;
    private DirectExecutor mDirectExecutor = new DirectExecutor();

    /**
     * Runs on the session executor. When the measurement type is neither two-way nor OWR AoA, the
     * method returns before invoking the callback, so no event is produced for that type.
     */
    private void onVendorRangingReportReceived(byte[] bytes) {
        Log.i(TAG, "handleRangeDataNotification rangedata = " + NxpUwbUtil.toHexString(bytes) );
        if(bytes != null) {
            int vendorSpecificDataType = 0;
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            // The header fields are read in wire order: handle, sequence number, status, block,
            // type, reserved, MAC address type, bitmap, four reserved bytes, then the measurement
            // count.
            long sessionHandle = NxpUwbUtil.getLongLE(buf,(byte) 3);
            long sequenceNumber = NxpUwbUtil.getLongLE(buf,(byte) 3);
            if (mConfigStateEnabled) {
                getSessionHandle();
            } else {
                getSessionId();
            }
            byte status = NxpUwbUtil.getByte(buf);
            long block = NxpUwbUtil.getLongLE(buf,(byte) 3);
            byte type = NxpUwbUtil.getByte(buf);
            byte reserved = NxpUwbUtil.getByte(buf);
            byte mac_address_type = NxpUwbUtil.getByte(buf);
            long dataPollMeasInfoBitMap = NxpUwbUtil.getLongLE(buf, (byte) 3);
            byte[] reserved1 = NxpUwbUtil.getByteArray(buf, 4);
            // Measurement count. It is masked with 0xFF wherever it is used as a count, so a byte
            // of -1 means 255 entries.
            byte length = NxpUwbUtil.getByte(buf);
            int vendor_info_len = 0;
            NxpUwbRangingDataEvent rangeData;
            NxpUwbTwoWayMeasurementData[] rangingMeasurements;
            NxpUwbTwrVendorData vendorData = null;
            if (type == NxpUwbConstants.MEASUREMENT_TYPE_TWOWAY) {
                rangingMeasurements = parseFiraTwrData(buf, length, mac_address_type);
                // For two-way data, the vendor block length is read with width 2 and the type with
                // width 1. Only types 0 and 0xA1 are parsed. Any other type, or a zero length,
                // leaves vendorData null, and the event is still delivered.
                vendor_info_len = NxpUwbUtil.getIntLE(buf, (byte) 2);
                vendorSpecificDataType = NxpUwbUtil.getIntLE(buf, (byte) 1);
                Log.i(TAG, "handleRangeDataNotification vendorInfoLen = " + vendor_info_len +
                        ", vendorSpecificDataType = " + vendorSpecificDataType);
                if (vendor_info_len > 0) {
                    if(vendorSpecificDataType == 0 || vendorSpecificDataType == 0xA1) {
                        vendorData = parseVendorTwrData(buf, (int)sequenceNumber, length & 0xFF, vendorSpecificDataType);
                    } else {
                        Log.i(TAG, "handleRangeDataNotification: Unsupported Vendor data type");
                    }
                }
                rangeData = new NxpUwbRangingDataEvent(sessionHandle, sequenceNumber,
                        status, block, type, mac_address_type, dataPollMeasInfoBitMap, length, rangingMeasurements, vendorData);
            } else if (type == NxpUwbConstants.MEASUREMENT_TYPE_OWRAOA) {
                NxpUwbOwrAoaMeasurementData owrAoAmeasData = parseFiraOwrAoaData(buf, mac_address_type);
                // For OWR AoA data, the vendor length is read with width 1, not the width 2 used
                // for two-way data. Only type 0 with a non-zero length is parsed; anything else
                // passes a null vendor object.
                vendor_info_len = NxpUwbUtil.getIntLE(buf, (byte) 1);
                vendorSpecificDataType = NxpUwbUtil.getIntLE(buf, (byte) 1);
                Log.i(TAG, "handleRangeDataNotification vendorInfoLen = " + vendor_info_len +
                        ", vendorSpecificDataType = " + vendorSpecificDataType);
                NxpUwbOwrAoaVendorData owrAoAVendorData = null;
                if (vendor_info_len > 0 && vendorSpecificDataType == 0) {
                    owrAoAVendorData = parseVendorOwrAoaData(buf, length);
                } else {
                    Log.i(TAG, "handleRangeDataNotification: Unsupported Vendor data type");
                }
                rangeData = new NxpUwbRangingDataEvent(sessionHandle, sequenceNumber,
                        status, block, type, mac_address_type, dataPollMeasInfoBitMap, length, owrAoAmeasData, owrAoAVendorData);
            } else {
                Log.i(TAG, "Vendor data not supported for Ranging Measurement Type " + type);
                return;
            }
            getRangingSessionCallback().onRangingReportReceived(rangeData);
        } else
            Log.i(TAG, "received null array ");
    }

    private NxpUwbOwrAoaMeasurementData parseFiraOwrAoaData(ByteBuffer buf, byte mTagetMacAddrtype) {
        byte remoteDeviceMacAddress[] = null;
        float aoa_azimuth;
        byte quality_factor;
        // The address length depends on the address type: 2 bytes for short, 8 for extended. Any
        // other type value leaves the address null and consumes no address bytes, which shifts all
        // later reads.
        if(mTagetMacAddrtype == SHORT_MAC_ADDRESS) {
            remoteDeviceMacAddress = NxpUwbUtil.getByteArray(buf, MAC_SHORT_ADD_LEN);
        } else if(mTagetMacAddrtype == EXTENDED_MAC_ADDRESS) {
            remoteDeviceMacAddress = NxpUwbUtil.getByteArray(buf, MAC_EXT_ADD_LEN);
        }
        byte mStatus = NxpUwbUtil.getByte(buf);
        byte frame_sequence_number = NxpUwbUtil.getByte(buf);
        byte block_index = NxpUwbUtil.getByte(buf);
        short aoa_measurementsbitmap = NxpUwbUtil.getShortLE(buf);
        // Each angle is a 16-bit word. It is sign-corrected through twos_compliment and then
        // converted with Q-format arguments 9 and 7. The same pattern decodes every angle in this
        // class.
        aoa_azimuth = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                NxpUwbUtil.getIntLE(buf,(byte) 2), 16), 9, 7);
        quality_factor = NxpUwbUtil.getByte(buf);
        float aoa_elevation = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                NxpUwbUtil.getIntLE(buf,(byte) 2), 16), 9, 7);
        byte elevation_quality_factor = NxpUwbUtil.getByte(buf);
        NxpUwbOwrAoaMeasurementData measurement =
                new NxpUwbOwrAoaMeasurementData(remoteDeviceMacAddress, mStatus, frame_sequence_number,
                        block_index, aoa_measurementsbitmap, aoa_azimuth, quality_factor, aoa_elevation, elevation_quality_factor);
        return measurement;
    }

    private NxpUwbTwoWayMeasurementData[] parseFiraTwrData(ByteBuffer buf, byte length, byte mTargetMacaddressType) {
        // One record is parsed per count, all with the same address type. For example, a length
        // byte of 3 with short addresses produces three records, each starting with a 2-byte
        // address.
        int count = length & 0xFF;
        NxpUwbTwoWayMeasurementData[] measurements = new NxpUwbTwoWayMeasurementData[count];
        byte remoteDeviceMacAddress[] = null;
        byte mStatus;
        byte mNlos;
        short mTwrMeasurementsBitmap;
        float mAoa_azimuth;
        byte mAoa_Azimuth_AccuracyEstimate;
        float mAoa_Elevation;
        byte mAoa_Elevation_AccuracyEstimate;
        float mPDoA_Azimuth;
        byte mPDoA_Azimuth_AccuracyEstimate;
        float mPDoA_Elevation;
        byte mPDoA_Elevation_AccuracyEstimate;
        byte mFom;
        byte reserved;
        int mRssi;
        byte reserved1[] = null;
        for (int i = 0; i < count; i++) {
            if(mTargetMacaddressType == SHORT_MAC_ADDRESS) {
                remoteDeviceMacAddress = NxpUwbUtil.getByteArray(buf, MAC_SHORT_ADD_LEN);
            }
            else if(mTargetMacaddressType == EXTENDED_MAC_ADDRESS) {
                remoteDeviceMacAddress = NxpUwbUtil.getByteArray(buf, MAC_EXT_ADD_LEN);
            }
            mStatus = NxpUwbUtil.getByte(buf);
            mNlos = NxpUwbUtil.getByte(buf);
            mTwrMeasurementsBitmap = NxpUwbUtil.getShortLE(buf);
            mAoa_azimuth = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                    NxpUwbUtil.getIntLE(buf,(byte) 2), 16), 9, 7);
            mAoa_Azimuth_AccuracyEstimate = NxpUwbUtil.getByte(buf);
            mAoa_Elevation = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                    NxpUwbUtil.getIntLE(buf,(byte) 2), 16), 9, 7);
            mAoa_Elevation_AccuracyEstimate = NxpUwbUtil.getByte(buf);
            mPDoA_Azimuth = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                    NxpUwbUtil.getIntLE(buf,(byte) 2), 16), 9, 7);
            mPDoA_Azimuth_AccuracyEstimate = NxpUwbUtil.getByte(buf);
            mPDoA_Elevation = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                    NxpUwbUtil.getIntLE(buf,(byte) 2), 16), 9, 7);
            mPDoA_Elevation_AccuracyEstimate = NxpUwbUtil.getByte(buf);
            mFom = NxpUwbUtil.getByte(buf);
            reserved = NxpUwbUtil.getByte(buf);
            // negate and halve the raw value, never below RSSI_MIN
            mRssi =  Math.max(-NxpUwbUtil.getInt(buf, (byte) 1) / 2, RSSI_MIN) ;
            // Trailing reserved bytes pad every record to the same size. A short address takes
            // 2+11 bytes and an extended address takes 8+5 bytes, both 13. Any non-short type
            // takes the 5-byte branch.
            if (mTargetMacaddressType == SHORT_MAC_ADDRESS)
                reserved1 = NxpUwbUtil.getByteArrayLE(buf,11);
            else
                reserved1 = NxpUwbUtil.getByteArrayLE(buf,5);
            measurements[i] = new NxpUwbTwoWayMeasurementData(remoteDeviceMacAddress, mStatus, mNlos, mTwrMeasurementsBitmap, mAoa_azimuth,
                    mAoa_Azimuth_AccuracyEstimate, mAoa_Elevation, mAoa_Elevation_AccuracyEstimate, mPDoA_Azimuth,
                    mPDoA_Azimuth_AccuracyEstimate, mPDoA_Elevation, mPDoA_Elevation_AccuracyEstimate, mFom, mRssi);
        }
        return measurements;
    }

    private NxpUwbOwrAoaVendorData parseVendorOwrAoaData(ByteBuffer buf, byte length) {
        int ant_id[];
        float aoa_azi_deg;
        float aoa_ele_deg;
        float rssi_deg;
        List<NxpUwbOwrAoaVendorData.OwrAoAInfo> aoAInfoList = new ArrayList<>();
        // Parses the OWR AoA vendor block in order: mode, antenna count, antenna ids, then angle
        // pairs, then one RSSI per measurement.
        int count = length & 0xFF;
        int vendorModeType = NxpUwbUtil.getInt(buf, (byte) 1);
        int numOfAntennas = NxpUwbUtil.getInt(buf, (byte) 1) & 0xFF;
        NxpUwbOwrAoaVendorData bAoaVendorData = new NxpUwbOwrAoaVendorData(vendorModeType);
        ant_id = new int[numOfAntennas];
        for (int j = 0; j < numOfAntennas; j++) {
            ant_id[j] = NxpUwbUtil.getInt(buf, (byte) 1);
        }
        bAoaVendorData.setAntennaIds(ant_id);
        // Angle pairs are present only in modes 1 and 4. For example, a count of 2 with 3 antennas
        // in mode 1 yields six OwrAoAInfo entries. In other modes no angle bytes are consumed, so
        // the RSSI values follow the antenna ids directly.
        for(int i = 0; i < count; i++) {
            if (vendorModeType == 1 || vendorModeType == 4) {
                for (int k = 0; k < numOfAntennas; k++) {
                    aoa_azi_deg = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                            NxpUwbUtil.getIntLE(buf, (byte) 2), 16), 9, 7);
                    aoa_ele_deg = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                            NxpUwbUtil.getIntLE(buf, (byte) 2), 16), 9, 7);
                    aoAInfoList.add(new NxpUwbOwrAoaVendorData.OwrAoAInfo(aoa_azi_deg, aoa_ele_deg));
                }
            }
        }
        bAoaVendorData.setOwrAoAInfoList(aoAInfoList);
        float rssi[] = new float[count];
        for(int i = 0; i < count; i++) {
            // Each RSSI is a sign-corrected 16-bit word converted with Q-format arguments 8 and 8.
            // This differs from the 9 and 7 used for angles.
            rssi_deg = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                    NxpUwbUtil.getIntLE(buf, (byte) 2), 16), 8, 8);
            rssi [i] = rssi_deg;
        }
        bAoaVendorData.setRssi(rssi);
        return bAoaVendorData;
    }
    private NxpUwbTwrVendorData parseVendorTwrData(ByteBuffer buf,
                                                   int sequenceNum, int length, int vendorSpecificDataType) {
        int data_per_sample = -1;
        int numOfAntennas = -1;
        NxpUwbTwrVendorData twrVendorData;
        float aoa_azi_deg;
        float aoa_ele_deg;
        int ant_id;
        float snr_deg;
        List<NxpUwbTwrVendorData.SnrInfo> snrInfoList = new ArrayList<>();
        List<NxpUwbTwrVendorData.TwrAoAInfo> twrAoAInfoList = new ArrayList<>();
        int tx_antenna_information_type = 0;
        // Only vendor type 0xA1 starts with a width-2 tx antenna information type. For type 0 the
        // variable stays 0, so the extra tx byte read further down never happens.
        if (vendorSpecificDataType == 0xA1) {
            tx_antenna_information_type = NxpUwbUtil.getIntLE(buf, (byte) 2);
        }
        int vendorInfo = NxpUwbUtil.getInt(buf, (byte) 1);
        int vendorModeType = NxpUwbUtil.getInt(buf, (byte) 1);
        twrVendorData = new NxpUwbTwrVendorData(vendorModeType, vendorInfo);
        // The antenna and debug-antenna counts are masked with 0xFF, so each array has 0 to 255
        // entries.
        numOfAntennas = NxpUwbUtil.getInt(buf, (byte) 1) & 0xFF;
        int ant_ids[] = new int[numOfAntennas];
        int num_debug_ant = 0;
        Log.d(TAG, "parseVendorTwrData: cfgMode = " + vendorModeType);
        for (int j = 0; j < numOfAntennas; j++) {
            ant_ids[j] = NxpUwbUtil.getInt(buf, (byte) 1);
        }
        twrVendorData.setAntennaIds(ant_ids);
        int debug_antenna_configuration = NxpUwbUtil.getInt(buf, (byte) 1);
        Log.d(TAG, "parseVendorTwrData: debugConfigMode = " + debug_antenna_configuration);
        twrVendorData.setAntennaDebugMode(debug_antenna_configuration);
        num_debug_ant = NxpUwbUtil.getInt(buf, (byte) 1) & 0xFF;
        int[] debug_ant_ids = new int[num_debug_ant];
        for (int j = 0; j < num_debug_ant; j++) {
            debug_ant_ids[j] = NxpUwbUtil.getInt(buf, (byte) 1);
        }
        twrVendorData.setDebugAntennaIds(debug_ant_ids);
        // When the tx information type is 2, one more width-1 value follows the debug antenna ids.
        // It replaces the type in the same variable and is stored as the tx antenna info.
        if(tx_antenna_information_type == 2) {
            tx_antenna_information_type = NxpUwbUtil.getIntLE(buf, (byte) 1);
            twrVendorData.setTxAntennaInfo(tx_antenna_information_type);
        }
        // Sized by the measurement count, which the caller has already masked. Entries that are
        // not read stay at Java's default 0.
        int dist[] = new int[length];
        // number of AoA entries per sample depends on the vendor mode
        switch (vendorModeType) {
            case 1:
                data_per_sample = numOfAntennas;
                break;
            case 4:
                // Rounds up to half the antennas. For example, 3 antennas give 2 entries per
                // sample and 4 antennas also give 2. The default of -1 makes the inner loop skip,
                // so no AoA entries are read.
                data_per_sample = (numOfAntennas + 1) / 2;
                break;
            default:
                data_per_sample = -1;
                break;
        }
        // Each sample contains, in order: data_per_sample triples of azimuth, elevation and
        // antenna id; one SNR group per debug antenna; and, only in modes 3 and 4, a width-2
        // distance. All three lists are flat across samples.
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < data_per_sample; j++) {
                aoa_azi_deg = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                        NxpUwbUtil.getIntLE(buf,(byte) 2), 16), 9, 7);
                aoa_ele_deg = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(
                        NxpUwbUtil.getIntLE(buf,(byte) 2), 16), 9, 7);
                ant_id = NxpUwbUtil.getInt(buf, (byte) 2);
                twrAoAInfoList.add(new NxpUwbTwrVendorData.TwrAoAInfo(aoa_azi_deg, aoa_ele_deg, ant_id));
            }
            int fom_diff_id;
            for (int j = 0; j < num_debug_ant; j++) {
                fom_diff_id = NxpUwbUtil.getIntLE(buf, (byte) 1);
                int fom_ant_id = NxpUwbUtil.getIntLE(buf, (byte) 1);
                // The SNR values are converted without twos_compliment and use Q-format arguments
                // 10 and 6, unlike the angles.
                snr_deg = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.getInt(buf, (byte) 2), 10, 6);
                float snr_paf = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.getInt(buf, (byte) 2), 10, 6);
                snrInfoList.add(new NxpUwbTwrVendorData.SnrInfo(fom_diff_id, fom_ant_id, snr_deg, snr_paf));
            }
            if (vendorModeType == 3 || vendorModeType == 4) {
                dist[i] = NxpUwbUtil.getIntLE(buf, (byte) 2);
            }
        }
        twrVendorData.setDistance(dist);
        twrVendorData.setAoAsInfo(twrAoAInfoList);
        twrVendorData.setSnrsInfo(snrInfoList);
        return twrVendorData;
    }

    public void executeCallback(Runnable runnable) {
        try {
            // Any RuntimeException thrown by the executor is logged and swallowed, including a
            // rejected task or a null executor. The report is then lost, and the caller is not
            // told.
            mExecutor.execute(runnable);
        } catch (RuntimeException e) {
            Log.e(TAG, "Exception while executing callback " + e);
        }
    }
    public NxpUwbSessionCallBack.RangingSessionCallBack getRangingSessionCallback() {
        return mRangingSessionCallback;
    }
    public int  getReasonCode() { return mReasonCode; }
    public int getSessionHandle() {
        return mSessionHandle;
    }
    public int getSessionId() {
        return mSessionId;
    }
    public int  getSessionState() { return mSessionState;}
    public UwbTestSessionCallback getUwbTestSessionCallback() {
        return mUwbTestSessionCallback;
    }
    public void onRangingReportReceived(byte[] raw) {
        // Parsing runs on the executor's thread, not the caller's.
        executeCallback(() -> {
            try {
                onVendorRangingReportReceived(raw);
            } catch (BufferUnderflowException e) {
                Log.e(TAG, "Truncated ranging report " + e);
            }
        });
    }
    public void onSessionStatusNotificationReceived() {
        if(mDirectExecutor != null) {
            // Runs at once on the calling thread. Set the handle, id, state and reason code before
            // calling, because they are read here, at call time.
            mDirectExecutor.execute(() -> {
                getRangingSessionCallback().onSessionStatusNtfReceived(new Pair<>(getSessionHandle(),
                        getSessionId()), (byte) getSessionState(), getReasonCode());
            });
        }
    }
    public void setConfigState(boolean mConfigState) {
        // Stored and read only inside onVendorRangingReportReceived. Either branch it selects
        // there only calls a getter.
        mConfigStateEnabled = mConfigState;
    }
    public void setRangingSessionCallBack(NxpUwbSessionCallBack.RangingSessionCallBack rangingSessionCallBack) {
        mRangingSessionCallback = rangingSessionCallBack;
    }
    public void setReasonCode(int reasonCode) {
        mReasonCode = reasonCode;
    }
    public void setSessionExecutor(Executor mExecutor) {
        this.mExecutor = mExecutor;
    }
    public void setSessionHandle(int mSessionHandle) {
        this.mSessionHandle = mSessionHandle;
    }
    public void setSessionId(int SessionId) {
        mSessionId = SessionId;
    }
    public void setSessionState(byte sessionState) {
        mSessionState = sessionState;
    }
    public void setUwbTestSessionCallback(UwbTestSessionCallback uwbTestSessionCallback) {
        this.mUwbTestSessionCallback = uwbTestSessionCallback;
    }
    /**
     * An executor that executes synchronously on the {@link Runnable#run()} call alone.
     */
    public final class DirectExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            // The runnable runs on the caller's thread before execute returns, so any exception it
            // throws reaches the caller of execute.
            runnable.run();
        }
    }
    @Override
    public String toString() {
        return "NxpUwbSession {" +
                ", mSessionId" + " = 0x" + Integer.toHexString(mSessionId)  +
                ", mSessionHandle" + " = 0x" + Integer.toHexString(mSessionHandle) +
                ", mSessionState" + " = " + mSessionState +
                ", mReasonCode" + " = " + mReasonCode +
                '}';
    }
}
