/*
 * Wraps one Open Mobile API channel to a secure-element applet, on a session it is given. The
 * constructor turns the instance id into the AID bytes to select. openChannel opens either a basic
 * or a logical channel with that AID and returns the select response, transmit sends APDUs over
 * whichever channel was opened, and closeChannel closes it. channelType picks the channel kind
 * throughout: 0 for basic, 1 for logical; any other value opens nothing, and openChannel and
 * transmit then return null. openChannel must come before transmit, since both channel fields
 * start out null.
 */
package com.elterix.apdu.oma.fundation;

import com.elterix.apdu.bean.SeConstants;
import com.elterix.apdu.internal.INfcChannel;
import com.elterix.apdu.service.SnowballNfcException;
import com.elterix.common.log.LogUtil;
import com.elterix.common.util.ByteHelperUtil;
import com.elterix.common.util.ValueUtil;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Session;

public class OmaNfcChannel implements INfcChannel {

    private String TAG = "OmaNfcChannel";

    private String instance_id;

    /**
     * Set only when instance_id is "cplc"; it makes openChannel retry with a second predefined AID
     * if the first one fails.
     */
    private boolean isNullForInstanceId;

    private int channelType;

    private int mediaType;

    private byte[] instanceId;

    private Session session;

    private Channel basicChannel;

    private Channel logicChannel;

    /**
     * The session belongs to OmaNfcService, which caches it per media type; this object only opens
     * channels on it.
     */
    public OmaNfcChannel(String instance_id, int channelType, int mediaType, Session session) {
        this.instance_id = instance_id;
        this.channelType = channelType;
        this.session = session;
        this.mediaType = mediaType;
        prepareProcessAid();
    }

    private void prepareProcessAid() {
        LogUtil.log(TAG, "prepareProcessAid start ");
        // The id "cplc" maps to a predefined AID constant instead of being parsed; any other id is
        // read as hex, so "A000" becomes the two bytes A0 00.
        if (!ValueUtil.isEmpty(instance_id) && instance_id.equals("cplc")) {
            isNullForInstanceId = true;
            instanceId = SeConstants.AID_BYTE_65T;
        } else {
            instanceId = ByteHelperUtil.hexStringToByteArray(instance_id);
        }
        LogUtil.log(TAG, "prepareProcessAid end ," + "instance_id=" + instance_id + ",access instance_id:" + ByteHelperUtil.toHexString(instanceId));
    }

    @Override
    public byte[] openChannel() throws SnowballNfcException {
        byte[] select_response = null;
        LogUtil.log(TAG, " openChannel start," + "channelType= " + channelType + ",instance_id=" + instance_id + ",access instanceId:" + ByteHelperUtil.toHexString(instanceId));
        // A basic channel is the card's default channel, while logical channels can be opened
        // alongside it; the choice decides which field transmit and closeChannel use later.
        if (channelType == 0) {
            if (isNullForInstanceId) {
                try {
                    this.basicChannel = session.openBasicChannel(instanceId);
                    LogUtil.log(TAG, " session.openBasicChannel");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, " fetch cplc for instance_id:" + ByteHelperUtil.toHexString(instanceId) + " exception " + e.getMessage());
                    // The fallback overwrites instanceId, so later logs show the second AID, and
                    // only a failure of this second attempt is thrown.
                    instanceId = SeConstants.AID_BYTE_65O;
                    LogUtil.log(TAG, " fetch cplc for another instance_id:" + ByteHelperUtil.toHexString(instanceId));
                    try {
                        this.basicChannel = session.openBasicChannel(instanceId);
                    } catch (Exception e1) {
                        throw new SnowballNfcException(e1);
                    }
                }
            } else {
                try {
                    this.basicChannel = session.openBasicChannel(instanceId);
                } catch (Exception e) {
                    throw new SnowballNfcException(e);
                }
            }
            // The select response carries the applet's reply and status word; callers check it for
            // 9000.
            select_response = basicChannel.getSelectResponse();
            LogUtil.log(TAG, " basic openChannel successfully ," + "channelType= " + channelType + ",instance_id=" + instance_id + ",access instanceId:" + ByteHelperUtil.toHexString(instanceId) + " response:" + ByteHelperUtil.toHexString(select_response));
        } else if (channelType == 1) {
            try {
                this.logicChannel = session.openLogicalChannel(instanceId);
            } catch (Exception e) {
                throw new SnowballNfcException(e);
            }
            select_response = logicChannel.getSelectResponse();
            LogUtil.log(TAG, " logic openChannel successfully ," + "channelType= " + channelType + ",instance_id=" + instance_id + ",access instanceId:" + ByteHelperUtil.toHexString(instanceId) + " response:" + ByteHelperUtil.toHexString(select_response));
        }
        LogUtil.log(TAG, " openChannel end ");
        return select_response;
    }

    @Override
    public byte[] transmit(byte[] apdu) throws SnowballNfcException {
        LogUtil.log(TAG, " transmit start " + basicChannel);
        byte[] response = null;
        try {
            // Routes by the same channelType used in openChannel; any failure from the channel is
            // wrapped in SnowballNfcException.
            if (channelType == 0) {
                response = basicChannel.transmit(apdu);
                LogUtil.log(TAG, " basic transmit successfully response:" + ByteHelperUtil.toHexString(response) + ",command:" + ByteHelperUtil.toHexString(apdu));
            } else if (channelType == 1) {
                response = logicChannel.transmit(apdu);
                LogUtil.log(TAG, " logic transmit successfully response:" + ByteHelperUtil.toHexString(response) + ",command:" + ByteHelperUtil.toHexString(apdu));
            }
            LogUtil.log(TAG, " logic transmit successfully response:" + ByteHelperUtil.toHexString(response) + ",command:" + ByteHelperUtil.toHexString(apdu));
        } catch (Exception e) {
            throw new SnowballNfcException(e);
        }
        return response;
    }

    @Override
    public void closeChannel() throws SnowballNfcException {
        // Close errors from the channel are logged and swallowed. The session reference is cleared
        // on every path, but the session itself is not closed here.
        try {
            if (channelType == 0) {
                try {
                    this.basicChannel.close();
                    // The field is cleared only after a successful close.
                    this.basicChannel = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, " basic channel close exception  " + e.getMessage());
                }
            } else if (channelType == 1) {
                try {
                    this.logicChannel.close();
                    this.logicChannel = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, " logic channel close exception  " + e.getMessage());
                }
            }
            this.session = null;
        } catch (Exception e) {
            this.session = null;
            throw new SnowballNfcException(e);
        }
    }
}
