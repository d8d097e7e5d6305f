/*
 * Wraps one Open Mobile API Session and opens either a basic channel (channelType 0) or a logical
 * channel (channelType 1) to the applet named by instance_id, then sends APDUs over it and closes
 * it. The constructor turns instance_id into AID bytes; the value "cplc" maps to a constant AID,
 * and a second constant is tried if opening the basic channel with the first fails. openChannel
 * must succeed before transmit and closeChannel, which use the channel field for the chosen type.
 * For any other channelType, openChannel and transmit return null. closeChannel also drops the
 * session.
 */
package com.meizu.apdu.oma.fundation;

import com.meizu.apdu.channel.Channel2;
import com.meizu.apdu.bean.SeConstants;
import com.meizu.apdu.service.SnowballNfcException;
import com.meizu.tsmcommon.logging.LogUtil2;
import com.meizu.tsmcommon.util.HexUtil;
import com.meizu.tsmcommon.util.StringUtils2;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Session;

public class OmaNfcChannel implements Channel2 {

    private String TAG = "OmaNfcChannel";
    /**
     * The AID bytes actually sent; the cplc retry in openChannel can replace them.
     */
    private byte[] instanceId;
    private String instance_id;
    /**
     * True only when instance_id is "cplc"; it enables the alternate-AID retry, which exists only
     * on the basic-channel path.
     */
    private boolean isNullForInstanceId;
    private int channelType;
    private int mediaType;
    private Session session;
    private Channel basicChannel;
    private Channel logicChannel;


    public OmaNfcChannel(String instance_id,
                         int channelType,
                         int mediaType,
                         Session session) {
        this.instance_id = instance_id;
        this.channelType = channelType;
        this.session = session;
        this.mediaType = mediaType;
        prepareProcessAid();
    }

    private void prepareProcessAid() {
        LogUtil2.infoTagged(TAG, "prepareProcessAid start ");
        // isEmpty guards against null before equals; any other string, empty included, goes to
        // hexToBytes.
        if (!StringUtils2.isEmpty(instance_id) && instance_id.equals("cplc")) {
            isNullForInstanceId = true;
            instanceId = SeConstants.AID_BYTE_65T;
        } else {
            instanceId = HexUtil.hexToBytes(instance_id);
        }

        LogUtil2.infoTagged(TAG, "prepareProcessAid end ,instance_id=" + instance_id + ",access instance_id:" + HexUtil.bytesToHex(instanceId));
    }

    @Override
    public byte[] openChannel() throws SnowballNfcException {
        byte[] resultByte = null;
        LogUtil2.infoTagged(TAG, " openChannel start"
                + ",channelType= " + channelType
                + ",instance_id=" + instance_id
                + ",access instanceId:" + HexUtil.bytesToHex(instanceId));
        if (channelType == 0) {
            // basic channel
            if (isNullForInstanceId) {
                try {
                    basicChannel = session.openBasicChannel(instanceId);
                    LogUtil2.infoTagged(TAG, " session.openBasicChannel");
                } catch (Exception e) {
                    // retry the CPLC fetch with the alternate AID
                    e.printStackTrace();
                    LogUtil2.infoTagged(TAG, " fetch cplc for instance_id:" + (HexUtil.bytesToHex(instanceId)) + " exception " + e.getMessage());
                    // The swap stays in the field, so a later openChannel on this object starts
                    // with the alternate AID.
                    instanceId = SeConstants.AID_BYTE_65O;
                    LogUtil2.infoTagged(TAG, " fetch cplc for another instance_id:" + (HexUtil.bytesToHex(instanceId)));
                    try {
                        basicChannel = session.openBasicChannel(instanceId);
                    } catch (Exception e1) {
                        throw new SnowballNfcException(e1);
                    }
                }

            } else {
                try {
                    basicChannel = session.openBasicChannel(instanceId);
                } catch (Exception e) {
                    throw new SnowballNfcException(e);
                }
            }
            // Session.openBasicChannel can return null instead of throwing, so a null is turned
            // into the same exception type as a failed open.
            if (basicChannel == null) {
                throw new SnowballNfcException(new IllegalStateException("basic channel not available"));
            }
            // The select response returned to the caller includes the applet's status word.
            resultByte = basicChannel.getSelectResponse();
            LogUtil2.infoTagged(TAG, " basic openChannel successfully "
                    + ",channelType= " + channelType
                    + ",instance_id=" + instance_id
                    + ",access instanceId:" + HexUtil.bytesToHex(instanceId)
                    + " response:" + HexUtil.bytesToHex(resultByte));
        } else if (channelType == 1) {
            //logic channel
            try {
                logicChannel = session.openLogicalChannel(instanceId);
            } catch (Exception e) {
                throw new SnowballNfcException(e);
            }
            // Same null handling as for the basic channel.
            if (logicChannel == null) {
                throw new SnowballNfcException(new IllegalStateException("logical channel not available"));
            }
            resultByte = logicChannel.getSelectResponse();
            LogUtil2.infoTagged(TAG, " logic openChannel successfully "
                    + ",channelType= " + channelType
                    + ",instance_id=" + instance_id
                    + ",access instanceId:" + HexUtil.bytesToHex(instanceId)
                    + " response:" + HexUtil.bytesToHex(resultByte));
        }
        LogUtil2.infoTagged(TAG, " openChannel end ");
        return resultByte;
    }

    @Override
    public byte[] transmit(byte[] command) throws SnowballNfcException {
        byte[] resultByte = null;
        LogUtil2.infoTagged(TAG, " transmit start "
                + basicChannel);
        try {
            // Before a successful openChannel the channel field is null, and the resulting
            // exception is wrapped in SnowballNfcException by the catch below.
            if (channelType == 0) {
                resultByte = basicChannel.transmit(command);
                LogUtil2.infoTagged(TAG, " basic transmit successfully"
                        + " response:" + HexUtil.bytesToHex(resultByte)
                        + ",command:" + HexUtil.bytesToHex(command));
            } else if (channelType == 1) {
                resultByte = logicChannel.transmit(command);
                LogUtil2.infoTagged(TAG, " logic transmit successfully"
                        + " response:" + HexUtil.bytesToHex(resultByte)
                        + ",command:" + HexUtil.bytesToHex(command));
            }
            // Logged for every channelType, including values that sent nothing and return null.
            LogUtil2.infoTagged(TAG, " logic transmit successfully"
                    + " response:" + HexUtil.bytesToHex(resultByte)
                    + ",command:" + HexUtil.bytesToHex(command));

            return resultByte;
        } catch (Exception e) {
            throw new SnowballNfcException(e);
        }
    }

    @Override
    public void closeChannel() throws SnowballNfcException {
        try {
            // A close failure is logged and not thrown; the channel field then stays set.
            if (channelType == 0) {
                try {
                    basicChannel.close();
                    basicChannel = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.infoTagged(TAG, " basic channel close exception  " + e.getMessage());
                }
            } else if (channelType == 1) {
                try {
                    logicChannel.close();
                    logicChannel = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.infoTagged(TAG, " logic channel close exception  " + e.getMessage());
                }
            }
        } catch (Exception e) {
            session = null;
            throw new SnowballNfcException(e);
        }
        // With the session cleared, a later openChannel on this object fails and is wrapped in
        // SnowballNfcException, so each instance serves a single open and close.
        session = null;
    }

}
