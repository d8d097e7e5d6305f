/*
 * Decodes RF test notifications from the UWB controller and hands each decoded event to the test
 * callback of the session registered under ID 0. handleRfTestNotifications is the only public
 * entry point and picks a parser by the notification's oid. Each parser wraps the payload in a
 * ByteBuffer and reads fields strictly in wire order, so every read depends on the bytes consumed
 * before it. The PER, Rx and loopback parsers share getAntennaInfo for an optional trailing vendor
 * block. When no session 0 exists, the decoded event is logged as undeliverable and dropped.
 */
package com.ralvelor.uwb.rfTest;

import android.content.Context;
import android.util.Log;

import com.ralvelor.uwb.NxpUwbManager;
import com.ralvelor.uwb.NxpUwbSession;
import com.ralvelor.uwb.NxpUwbUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UwbTestNotificationHandler {
    private static final byte STS_DETECT_BITMAP_EN_ENABLED = 0x01;
    private static final byte MAX_STS_DETECT_BITMAP = 40;
    /**
     * These opcodes are matched against the oid in handleRfTestNotifications. The literals fit in
     * a byte, so they stay compile-time constants and can serve as case labels of the int switch.
     */
    private static final byte  UWB_TEST_PERIODIC_TX_CMD = 0x0002;
    private static final byte  UWB_TEST_PER_RX_CMD = 0x0003;
    private static final byte  UWB_TEST_RX_CMD = 0x0005;
    private static final byte  UWB_TEST_LOOPBACK_CMD = 0x0006;
    private static final byte  UWB_TEST_SR_RX_CMD = 0x0009;
    private static final String TAG = "UwbTestNotificationHandler";
    private Context mContext;
    private UwbTestManager mUwbTestManager;
    private NxpUwbManager mNxpUwbManager;
    /**
     * The NxpUwbManager is what every handler below queries for the session that receives its
     * decoded event.
     */
    public UwbTestNotificationHandler(Context context,UwbTestManager uwbTestManager,NxpUwbManager nxpUwbManager) {
        mContext = context;
        mUwbTestManager = uwbTestManager;
        mNxpUwbManager = nxpUwbManager;
    }

    /**
     * Reads the antenna block from the buffer's current position: a mode byte, a count byte, count
     * antenna IDs, then count 2-byte RSSI values, then count 2-byte SNR values. Fields are grouped
     * by kind rather than by antenna, so the three loops must run in this order and match antennas
     * by list position. With count 2 the width arguments give 2 + 2 + 4 + 4 = 12 bytes. CFO starts
     * at 0 and callers whose layout carries it set it afterwards.
     */
    private UwbTestRfVendorData getAntennaInfo(ByteBuffer byteBuffer)
    {
        float snrRx,rssiRx,cfoEst;
        byte antennaMode;
        byte antennaId;
        byte antennaCount;

        List<UwbTestRfVendorData.Antenna> antennas = new ArrayList<>();
        antennaMode = NxpUwbUtil.getByte(byteBuffer);
        antennaCount = NxpUwbUtil.getByte(byteBuffer);
        // antennaCount is a signed byte, so a count byte of 0x80 or above compares as negative and
        // none of the three loops runs.
        for(int iterator =0; iterator < antennaCount; iterator++)
        {
            antennaId = NxpUwbUtil.getByte(byteBuffer);
            antennas.add(new UwbTestRfVendorData.Antenna(antennaId));
        }
        for(int iterator =0; iterator < antennaCount; iterator++)
        {
            rssiRx = NxpUwbUtil.getIntLE(byteBuffer,(byte)2);
            // The raw 16-bit value passes through twos_compliment at width 16, then
            // convertQFormatToFloat with 8 and 8, which sum to the same 16 bits. The detour
            // through float and back to int is exact for 16-bit values.
            rssiRx = Float.valueOf(NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment((int)rssiRx, 16),8,8));
            antennas.get(iterator).setRssiRx(rssiRx);
        }
        for(int iterator =0; iterator < antennaCount; iterator++)
        {
            snrRx = NxpUwbUtil.getIntLE(byteBuffer,(byte)2);
            snrRx = Float.valueOf(NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment((int)snrRx, 16),8,8));
            antennas.get(iterator).setSnrRx(snrRx);
        }
        cfoEst =  0f;

        return new UwbTestRfVendorData(antennaMode,antennas,cfoEst);
    }

    /**
     * Parses a PER Rx notification: a status byte, then thirteen 3-byte little-endian counters in
     * the order the event constructor expects, then optional vendor data. The width arguments of
     * this fixed part sum to 1 + 13 × 3 = 40 bytes, and only bytes past that point are treated as
     * vendor data.
     */
    private  void handlePerRxDataNtf(byte[] eventData) {
        int vendorDataType, vendorDataSize;
        Log.i(TAG,"handlePerRxDataNtf");
        UwbTestRxPacketErrorRateStatusEvent uwbTestRxPacketErrorRateStatusEvent;
        UwbTestRfVendorData uwbTestRfVendorData = null;
        long attempts, acqDetect, acqReject,rxFail,syncCirReady,sfdFail,sfdFound,phrDecError,phrBitError,psduDecError,psduBitError,stsFound,eof;
        int status;
        ByteBuffer byteBuffer = ByteBuffer.wrap(eventData);
        status = NxpUwbUtil.getInt(byteBuffer,(byte)1);
        attempts = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        acqDetect = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        acqReject = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        rxFail = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        syncCirReady = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        sfdFail = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        sfdFound = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        phrDecError = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        phrBitError = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        psduDecError = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        psduBitError = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        stsFound = NxpUwbUtil.getLongLE(byteBuffer,(byte)3);
        eof = NxpUwbUtil.getLongLE(byteBuffer,(byte)3);
        Log.i(TAG,"handleUwbRXPERDataNtf remaining = "+ byteBuffer.remaining());
        // A payload that ends right after the counters leaves uwbTestRfVendorData null, and the
        // event carries null.
        if(byteBuffer.remaining() >0)
        {
            vendorDataType = NxpUwbUtil.getInt(byteBuffer,(byte)2);
            vendorDataSize = NxpUwbUtil.getInt(byteBuffer,(byte)1);
            // The antenna block is decoded only when the 2-byte type is nonzero and the 1-byte
            // size is 0. Any other combination is logged, the remaining bytes are ignored, and the
            // event gets no vendor data.
            if(vendorDataType != 0 && vendorDataSize == 0)
            {
                uwbTestRfVendorData = getAntennaInfo(byteBuffer);
                // In this layout a 2-byte CFO follows the antenna block, so this read relies on
                // the position getAntennaInfo leaves. It is converted with 5 and 11 and replaces
                // the 0 set there.
                float cfoEst = NxpUwbUtil.getIntLE(byteBuffer,(byte)2);
                cfoEst = Float.valueOf(NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment((int) cfoEst, 16), 5, 11));
                uwbTestRfVendorData.setCfoEst(cfoEst);
            }
            else {
                Log.i(TAG, "handlePerRxDataNtf: Unsupported Vendor data type");
            }
        }
        uwbTestRxPacketErrorRateStatusEvent = new UwbTestRxPacketErrorRateStatusEvent(status,attempts, acqDetect, acqReject,rxFail,syncCirReady,sfdFail,sfdFound,phrDecError,phrBitError,psduDecError,psduBitError,stsFound,eof, uwbTestRfVendorData );
        // The payload carries no session ID, so delivery targets the session registered under ID
        // 0.
        NxpUwbSession nxpUwbSession = mNxpUwbManager.getNxpUwbSessionBySessionId(0);
        if(nxpUwbSession !=null)
                nxpUwbSession.getUwbTestSessionCallback().onPerRxDataReceived(uwbTestRxPacketErrorRateStatusEvent);
        else
                Log.i(TAG,"handlePerRxDataNtf: NxpUwbSession doesn't exist for session ID:0x"+Integer.toHexString(0));


    }

    /**
     * Only the leading status byte is decoded; any further payload bytes are ignored.
     */
    private void handlePeriodicTxDataNtf(byte[] eventData)
    {
        Log.i(TAG,"handlePeriodicTxDataNtf");
        int status = 0;
        UwbTestPeriodicTxStatusEvent uwbTestPeriodicTxStatusEvent;
        ByteBuffer byteBuffer = ByteBuffer.wrap(eventData);
        status = NxpUwbUtil.getInt(byteBuffer,(byte)1);
        uwbTestPeriodicTxStatusEvent = new UwbTestPeriodicTxStatusEvent(status);
        NxpUwbSession nxpUwbSession = mNxpUwbManager.getNxpUwbSessionBySessionId(0);
        if(nxpUwbSession !=null)
            nxpUwbSession.getUwbTestSessionCallback().onPeriodicTxDataRecived(uwbTestPeriodicTxStatusEvent);
        else
            Log.i(TAG,"handlePeriodicTxDataNtf: NxpUwbSession doesn't exist for session ID:0x"+Integer.toHexString(0));
    }

    /**
     * Parses an Rx test notification in wire order: status, a 3-byte integer and a 2-byte
     * fractional receive timestamp, azimuth, elevation, a 1-byte ToA gap, a 2-byte PHR, a 2-byte
     * PSDU length with that many PSDU bytes, then optional vendor data. The PSDU length decides
     * where the vendor block starts.
     */
    private void handleRxTestDataNtf(byte[] eventData)
    {
        Log.i(TAG,"handleRxTestDataNtf");
        UwbTestRxDataEvent uwbTestRxDataEvent;
        ByteBuffer byteBuffer = ByteBuffer.wrap(eventData);
        UwbTestRfVendorData uwbTestRfVendorData = null;
        int vendorDataType, vendorDataSize;
        int psduDataLen;
        //RxStatus
        int status = NxpUwbUtil.getInt(byteBuffer,(byte)1);
        //RxDoneTsInt
        long rxDoneTsInt = NxpUwbUtil.getLongLE(byteBuffer, (byte)3);
        //RxDoneTsFrac
        int rxDoneTsFrac = NxpUwbUtil.getIntLE(byteBuffer, (byte)2);;
        //Aoa Azimuth
        float aoaAzimuth = Float.valueOf( NxpUwbUtil.getIntLE(byteBuffer, (byte)2));
        // Angles are signed 16-bit values converted with 9 and 7. Elevation and the loopback
        // parser use the same conversion.
        aoaAzimuth = Float.valueOf(NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment((int)aoaAzimuth, 16), 9, 7));
        //Aoa Elevation
        float aoaElevation = Float.valueOf(NxpUwbUtil.getIntLE(byteBuffer, (byte)2));
        aoaElevation = Float.valueOf(NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment((int)aoaElevation, 16), 9, 7));
        //toa Gap
        int toaGap = NxpUwbUtil.getInt(byteBuffer,(byte)1);
        //PsduPhr
        int phr = NxpUwbUtil.getIntLE(byteBuffer,(byte)2);
        //PsduDataLen
         psduDataLen = NxpUwbUtil.getIntLE(byteBuffer,(byte)2);
        //PsduData
       byte[] psduData = NxpUwbUtil.getByteArray(byteBuffer,psduDataLen);
        //vendor specific info
        if(byteBuffer.remaining() >0)
        {
            vendorDataType = NxpUwbUtil.getInt(byteBuffer,(byte)2);
            vendorDataSize = NxpUwbUtil.getInt(byteBuffer,(byte)1);
            // Unlike the PER and loopback layouts, no CFO follows the antenna block here, so the
            // vendor data keeps the CFO of 0.
            if(vendorDataType != 0 && vendorDataSize == 0)
            {
                uwbTestRfVendorData = getAntennaInfo(byteBuffer);
            }
            else {
                Log.i(TAG, "handlePerRxDataNtf: Unsupported Vendor data type");
            }
        }
        uwbTestRxDataEvent = new UwbTestRxDataEvent(status, rxDoneTsInt,rxDoneTsFrac,aoaAzimuth,aoaElevation,toaGap,phr,psduData,uwbTestRfVendorData);
        NxpUwbSession nxpUwbSession = mNxpUwbManager.getNxpUwbSessionBySessionId(0);
        if(nxpUwbSession !=null)
            nxpUwbSession.getUwbTestSessionCallback().onRxTestDataReceived(uwbTestRxDataEvent);
        else
            Log.i(TAG,"handleRxTestDataNtf: NxpUwbSession doesn't exist for session ID:0x"+Integer.toHexString(0));
    }

    /**
     * The SR Rx payload is not decoded; its raw bytes go to the event unchanged.
     */
    private  void handleSrRxTestDataNtf(byte[] eventData)
    {
        Log.i(TAG,"handleSrRxTestDataNtf");
        UwbTestSrRxDataEvent uwbTestSrRxDataEvent;
        uwbTestSrRxDataEvent = new UwbTestSrRxDataEvent(eventData);
        NxpUwbSession nxpUwbSession = mNxpUwbManager.getNxpUwbSessionBySessionId(0);
        if(nxpUwbSession !=null)
            nxpUwbSession.getUwbTestSessionCallback().onSrRxTestDataReceived(uwbTestSrRxDataEvent);
        else
            Log.i(TAG,"handleSrRxTestDataNtf: NxpUwbSession doesn't exist for session ID:0x"+Integer.toHexString(0));

    }
    /**
     * Parses a loopback notification. The layout follows the Rx test layout, with three
     * differences: a 3-byte integer and 2-byte fractional transmit timestamp follow the receive
     * timestamp, the ToA gap is 2 bytes, and there is no PHR. Its vendor block is read as in the
     * PER layout, with antenna data followed by a 2-byte CFO.
     */
    private void handleUwbLoopBackTestDataNtf(byte[] rspData)
    {
        Log.i(TAG,"handleUwbLoopBackTestDataNtf ");
        UwbTestLoopBackTestDataEvent uwbTestLoopBackTestDataEvent;
        int psduDataLen;
        UwbTestRfVendorData uwbTestRfVendorData = null;
        ByteBuffer buffer = ByteBuffer.wrap(rspData);
        //RxStatus
        int status = NxpUwbUtil.getInt(buffer,(byte)1);

        //RxDoneTsInt
        long rxDoneTsInt = NxpUwbUtil.getLongLE(buffer, (byte)3);

        //RxDoneTsFrac
        int rxDoneTsFrac = NxpUwbUtil.getIntLE(buffer, (byte)2);;

        //TxDoneTsInt
        long TxDoneTsInt = NxpUwbUtil.getLongLE(buffer, (byte)3);

        //TxDoneTsFrac
        int txDoneTsFrac = NxpUwbUtil.getIntLE(buffer, (byte)2);;
        //Aoa Azimuth
        float aoaAzimuth = Float.valueOf( NxpUwbUtil.getIntLE(buffer, (byte)2));
        aoaAzimuth = Float.valueOf(NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment((int)aoaAzimuth, 16), 9, 7));

        //Aoa Elevation
        float aoaElevation = Float.valueOf(NxpUwbUtil.getIntLE(buffer, (byte)2));
        aoaElevation = Float.valueOf(NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment((int)aoaElevation, 16), 9, 7));

        // The ToA gap is two little-endian bytes here, one more than in handleRxTestDataNtf.
        // Changing its width moves every later field.
        int toaGap = NxpUwbUtil.getIntLE(buffer,(byte)2);

        //PsduDataLen
        psduDataLen = NxpUwbUtil.getIntLE(buffer,(byte)2);

        //PsduData
        byte[] psduData = NxpUwbUtil.getByteArray(buffer,psduDataLen);
        Log.i(TAG,"handleUwbLoopBackTestDataNtf size of remaining byte buffer = "+buffer.remaining());
        //vendor specific info
        if(buffer.remaining() >0)
        {
            int vendorDataType = NxpUwbUtil.getInt(buffer, (byte) 2);
            int vendorDataSize = NxpUwbUtil.getInt(buffer, (byte) 1);
            if (vendorDataType != 0 && vendorDataSize == 0) {
                uwbTestRfVendorData = getAntennaInfo(buffer);
                float cfoEst = NxpUwbUtil.getIntLE(buffer, (byte) 2);
                cfoEst = Float.valueOf(NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment((int) cfoEst, 16), 5, 11));
                uwbTestRfVendorData.setCfoEst(cfoEst);
            } else {
                Log.i(TAG, "handleUwbLoopBackTestDataNtf: Unsupported Vendor data type");
            }
        }
        uwbTestLoopBackTestDataEvent = new UwbTestLoopBackTestDataEvent(status,rxDoneTsInt,rxDoneTsFrac,TxDoneTsInt,txDoneTsFrac,aoaAzimuth,aoaElevation,toaGap,psduData,uwbTestRfVendorData);
        NxpUwbSession nxpUwbSession = mNxpUwbManager.getNxpUwbSessionBySessionId(0);
        if(nxpUwbSession !=null)
            nxpUwbSession.getUwbTestSessionCallback().onUwbLoopBackTestDataReceived(uwbTestLoopBackTestDataEvent);
        else
            Log.i(TAG,"handleUwbLoopBackTestDataNtf: NxpUwbSession doesn't exist for session ID:0x"+Integer.toHexString(0));
    }
    /**
     * rspData is the notification payload, beginning with the status byte each parser reads first.
     * Any oid other than 2, 3, 5, 6 or 9 is logged as an error and dropped.
     */
    public void handleRfTestNotifications(int oid, byte[] rspData) {
        Log.i(TAG,"handleRfTestNotification");
        switch (oid) {

            case UWB_TEST_PERIODIC_TX_CMD :
                handlePeriodicTxDataNtf(rspData);
                break;
            case UWB_TEST_PER_RX_CMD:
                handlePerRxDataNtf(rspData);
                break;
            case UWB_TEST_RX_CMD:
                handleRxTestDataNtf(rspData);
                break;
            case UWB_TEST_SR_RX_CMD:
                handleSrRxTestDataNtf(rspData);
                break;
            case UWB_TEST_LOOPBACK_CMD:
                handleUwbLoopBackTestDataNtf(rspData);
                break;
            default:
                Log.e(TAG,"unhandled event");
                break;
        }
    }
}
