package com.ralvelor.uwb;

/**
 * Parameter names used as keys by the builder and by NxpUwbCccConfigInfo.getParamId.
 */
public class NxpUwbCccConfigParameters {
    /**
     * <p>
     * CccConfigQuirks specifies the Quirks support
     * <ul>
     * <li>Type - Byte
     * <li>Length - 1
     * <li>Value - <b>[configQuirks]</b>
     * </ul>
     *
     * <p>Possible values are
     * <ul>
     * <li>0 (Default) - Force disable quirks (even if auto-detected)
     * <li>1 - Enable quirks
     * </ul>
     */
    public static final String CCC_CONFIG_QUIRKS = "CCC_CONFIG_QUIRKS";

    /**
     * <p>
     * HopModeKey specifies the hopping key to be used in Round 3 of UWB ranging round. It
     * corresponds to the value v<sub>n<sub/>of the Nth UWB ranging round.
     * <ul>
     * <li>Type - Byte
     * <li>Length - variable (Between 2 to 17)
     * <li>Value - <b>[hopModeKey]</b>
     * </ul>
     *
     * <p>Possible values are
     * <ul>
     * <li>"2 Bytes" - Fixed and known hopping key
     * <li>"4 Bytes" - Hopping key is sent as Zn to UWBS which is used for generating the
     * associated VN
     * <li>"17 Bytes" - Hopping key is sent as VN itself
     * </ul>
     */
    public static final String HOP_MODE_KEY = "HOP_MODE_KEY";

    /**
     * <p>
     * PulseShapeCombo specifies the TX and RX pulse shape combinations supported for the session.
     * <ul>
     * <li>Type - Byte
     * <li>Length - 1
     * <li>Value - <b>[pulseShapeCombo]</b>
     * </ul>
     *
     * <p>
     * Possible values are
     * <ul>
     * <li>"0x00" = Tx normal ; Rx normal
     * <li>"0x01" = Tx normal ; Rx SRRC
     * <li>"0x02" = Tx SRRC ; Rx normal
     * <li>"0x03" = Tx SRRC ; Rx SRRC
     * </ul>
     */
    public static final String PULSESHAPE_COMBO = "PULSESHAPE_COMBO";

    /**
     * <p>
     * UwbConfigId specifies the UWB configuration used for the session.
     * <ul>
     * <li>Type = Short
     * <li>Length = 2
     * <li>Value = [uwbConfigId]
     * </ul>
     */
    public static final String UWB_CONFIG_ID = "UWB_CONFIG_ID";

    /**
     * <p>
     * RangingProtocolVersion specifies the protocol version used for the session.
     * <ul>
     * <li>Type - Short
     * <li>Length - 2
     * <li>Value - <b>[rangingProtocolVersion]</b>
     * </ul>
     */
    public static final String RANGING_PROTOCOL_VERSION = "RANGING_PROTOCOL_VERSION";

    /**
     * <p>
     * LastStsIndexUsed specifies the STS Index to be used for the last round of the current UWB
     * ranging round range.
     * <ul>
     * <li>Type = Byte
     * <li>Length = 4
     * <li>Value = [lastStsIndexUsed]
     * </ul>
     */
    public static final String LAST_STS_INDEX_USED = "LAST_STS_INDEX_USED";
}
