package com.ralvelor.uwb;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides all setter methods to all NXP supported Android UWB Config Parameters.
 * <p>For now, only the below parameters are supported.
 * <br>2. Adaptive Hopping Threshold (ADAPTIVE_HOPPING_THRESHOLD)
 * <br>3. Antenna Config TX (ANTENNAS_CONFIG_TX)
 * <br>4. AntennaConfig RX (ANTENNAS_CONFIG_RX)
 * <br>5. Authenticity Tag (AUTHENTICITY_TAG)
 * <br>6. Auto TxAntenna Switch Enable (AUTO_TX_ANTENNA_SWITCH_ENABLE)
 * <br>7. Cir Capture Mode (CIR_CAPTURE_MODE)
 * <br>8. Cir Log (CIR_LOG_NTF)
 * <br>9. enable Fom(ENABLE_FOM)
 * <br>10. Mac Configuration(MAC_CFG)
 * <br>11. Mac Payload Encryption(MAC_PAYLOAD_ENCRYPTION)
 * <br>12. Psdu Log (PSDU_LOG_NTF)
 * <br>13. Rframe Log (RFRAME_LOG_NTF)
 * <br>14. Rssi Avg Filt Cnt(RSSI_AVG_FILT_CNT)
 * <br>15. Rx NbicConfig(RX_NBIC_CONFIG)
 * <br>16. Rx Antenna Polarization Option (RX_ANTENNA_POLARIZATION_OPTION)
 * <br>17. Scheduled Status Ntf (SCHEDULER_STATUS_NTF)
 * <br>18. Session Inband Data Rx Blocks (SESSION_INBAND_DATA_RX_BLOCKS)
 * <br>19. Session Inband Data Tx Blocks (SESSION_INBAND_DATA_TX_BLOCKS)
 * <br>20. Session Info Ntf Filter Num (SESSION_INFO_NTF_FILTER_NUM)
 * <br>21. Session Sched Attempts (SESSION_SCHED_ATTEMPTS)
 * <br>22. Session Sync Attempts (SESSION_SYNC_ATTEMPTS)
 * <br>23. Tx Adaptive Payload Power (TX_ADAPTIVE_PAYLOAD_POWER)
 * <br>24. Tx Power Delta Fcc (TX_POWER_DELTA_FCC)
 * <br>25. Tx Power Temp Compensation (TX_POWER_TEMP_COMPENSATION)
 * <br>26. Ultdoa Mac Frame Format (ULTDOA_MAC_FRAME_FORMAT)
 * <br>27. Wifi Coex Max Tolerance Count (WIFI_COEX_MAX_TOLERANCE_COUNT)
 * <p>
 */
public final class NxpUwbConfigParameterBuilder {
    private static final String TAG = "NxpUwbConfigParameterBuilder";

    /**
     * Holds one TLV per parameter in insertion order; a later setter call for the same parameter
     * replaces the earlier entry in place instead of appending, so the position of the first call
     * is kept.
     */
    private List<NxpUwbParameterTLV> mExtAppConfigParamList = new ArrayList<>();
    /**
     * Holds only the TLV built by the most recent setter call; every setter overwrites it before
     * adding it to the list.
     */
    NxpUwbParameterTLV extAppConfig;

    public void addToList(NxpUwbParameterTLV extAppConfig){
        // Replacement relies on NxpUwbParameterTLV equality; if equals compares the whole TLV
        // rather than the parameter name, a new value for an existing parameter is appended as a
        // second entry.
        if(mExtAppConfigParamList.contains(extAppConfig)) {
            int index = mExtAppConfigParamList.indexOf(extAppConfig);
            // contains already found the entry, so indexOf cannot be -1 here; the check only
            // guards the set call.
            if(index != -1)
                mExtAppConfigParamList.set(index, extAppConfig);
        }
        else mExtAppConfigParamList.add(extAppConfig);
    }
    public List<NxpUwbParameterTLV> get() {
        // Returns a copy so callers cannot add to or remove from the builder's list; the TLV
        // objects themselves are shared.
        return new ArrayList<>(mExtAppConfigParamList);
    }

    /**
     * <p>
     * We setAdaptiveHoppingThreshold() API for enabling or disabling the Adaptive Hopping Threshold value. The default value is 0.
     * @param adaptiveHoppingThreshold Range 0 to 100
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setAdaptiveHoppingThreshold(byte adaptiveHoppingThreshold) {
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.ADAPTIVE_HOPPING_THRESHOLD,1,new byte[]{adaptiveHoppingThreshold});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setAntennasConfigRx() API for enabling or disabling the RxAntenna Config. The default value is 0.
     * @param antennaID is  Antenna ID
     * @param antennaPair is for antenna pair information
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setAntennasConfigRx(byte antennaID, byte[] antennaPair) {
        // Layout is antenna ID, pair count, then the pairs. For example, ID 0x01 with pairs {0x02,
        // 0x03} gives {0x01, 0x02, 0x02, 0x03}, length 4. A null antennaPair throws
        // NullPointerException, and an empty one yields just the two header bytes.
        byte[] value = new byte[2 + antennaPair.length];
        int i = 0;
        value[i++] = antennaID;
        // The count is cast to a byte, so an array longer than 255 entries would store a truncated
        // count that no longer matches the bytes copied after it.
        value[i++] = (byte) antennaPair.length;
        System.arraycopy (antennaPair, 0, value, i, antennaPair.length);

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.ANTENNAS_CONFIG_RX, value.length, value);
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setAntennasConfigTx() API for enabling or disabling the TxAntenna Config. The default value is 0.
    @param antennaPairTx Antenna pairs for Tx(2 to 4) Antennas
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setAntennasConfigTx(byte[] antennaPairTx) {
        // Layout is the pair count followed by the pairs. For example, {0x01, 0x02} gives {0x02,
        // 0x01, 0x02}. An empty array yields the single byte 0x00.
        byte[] value = new byte[1 + antennaPairTx.length];
        int i = 0;
        value[i++] = (byte) antennaPairTx.length;
        System.arraycopy (antennaPairTx, 0, value, i, antennaPairTx.length);

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.ANTENNAS_CONFIG_TX,value.length,value);
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setAuthenticityTag() API for enabling or disabling the AuthenticityTag. The default value is 0.
     * @param authenticityTag Value 0 to 32
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setAuthenticityTag(byte authenticityTag) {
        // Validated setters throw IllegalArgumentException before touching the list, so a rejected
        // value leaves any earlier value for the parameter in place.
        if (!NxpUwbParamsValidate.isValidAuthenticityTag(authenticityTag))
            throw new IllegalArgumentException("Invalid argument for authenticityTag");

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.AUTHENTICITY_TAG, 1,new byte[]{authenticityTag});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setAutoTxAntennaSwitchEnable() API for enabling or disabling the AutoTxAntennaSwitchEnable. The default value is 0.
     * @param flag true/false
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setAutoTxAntennaSwitchEnable(boolean flag) {
        // Booleans are encoded as one byte, 0x01 for true and 0x00 for false.
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.AUTO_TX_ANTENNA_SWITCH_ENABLE, 1, new byte[]{(flag) ? (byte) 0x01 : 0x00});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setCirCaptureMode() API for enabling or disabling the CIR Capture Mode value. The default value is 0.
     * @param cirCaptureMode         CIR Enable or Disable
     *                        <p>0x00 CIR_Disable
     *                        <p>0x01 CIR_Enable
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setCirCaptureMode(short cirCaptureMode) {
        // Two-byte value; the byte order is whatever NxpUwbUtil.getByteArray produces for a short.
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.CIR_CAPTURE_MODE, 2, NxpUwbUtil.getByteArray(cirCaptureMode));
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setCirLog() API for enabling or disabling the CIRLOG. The default value is 0.
     * @param cirLog        CIRLOG Enable or Disable
     *                        <p>0x00 CIR_Disable
     *                        <p>0x01 CIR_Enable
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setCirLog(byte cirLog) {
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.CIR_LOG_NTF, 1, new byte[]{cirLog});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setEnableFom() API for enabling or disabling the EnableFom value. The default value is 0.
     * @param enableFom        EnableFom Enable or Disable
     *                        <p>0x00 EnableFom_Disable
     *                        <p>0x01 EnableFom_Enable
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setEnableFom(byte enableFom) {
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.ENABLE_FOM, 1, new byte[]{enableFom});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setMacCfg() API for setting the MAC Configuration. The default value is 0x01.
     * @param macCfg to  configure the mandatory ULL specific MAC configuration bitmap.
     *                        <p>All reserved bits shall be set to ‘0’
     *                        <p>bit0 : enable_duration_mflag
     *                        <p>bit1 : enable_tx_timeout
     *                        <p>bit[2:7] : RFU
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setMacCfg(byte macCfg) {
        if(!NxpUwbParamsValidate.isValidMacCfg(macCfg))
            throw new IllegalArgumentException("Invalid argument for MacCfg");

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.MAC_CFG, 1, new byte[]{macCfg});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setMacPayloadEncryption() API for enabling or disabling the macPayloadEncryption value. The default value is 3
     * @param macPayloadEncryption for data payload encryption for the unicast STS
     *                        <p>Value 0x00: No payload encryption.
     *                        <p>Value 0x01: AES128.
     *                        <p>Value 0x03: AES128 with Auth Tag
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setMacPayloadEncryption(byte macPayloadEncryption) {
        if(!NxpUwbParamsValidate.isValidMacPayloadEncryption(macPayloadEncryption))
            throw new IllegalArgumentException("Invalid argument for MacPayloadEncryption");

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.MAC_PAYLOAD_ENCRYPTION, 1, new byte[]{macPayloadEncryption});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setPsduLog() API for enabling or disabling the PSDU Log. The default value is 0.
     * @param psduLog        PsduLog Enable or Disable
     *                        <p>0x00 PSDU_LOG_Disable
     *                        <p>0x01 PSDU_LOG_Enable
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setPsduLog(byte psduLog) {
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.PSDU_LOG_NTF, 1, new byte[]{psduLog});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setRframeLog() API for enabling or disabling the RframeLog value. The default value is 0.
     * @param rframeLog        RframeLog Enable or Disable
     *                        <p>0x00 RFRAME_Disable
     *                        <p>0x01 RFRAME_Enable
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setRframeLog(byte rframeLog) {
        if (!NxpUwbParamsValidate.isValidRframeLog(rframeLog))
            throw new IllegalArgumentException("Invalid argument for RframeLog");

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.RFRAME_LOG_NTF, 1, new byte[]{rframeLog});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setRssiAvgFiltCnt() API for enabling or disabling the RssiAvgFiltCnt. The default value is 0.
     * @param rssiAvgFiltCnt  RssiAvgFiltCnt Enable or Disable
     *                        <p>0x00 RSSI_AVG_FILT_CNT_Disable
     *                        <p>0x01 RSSI_AVG_FILT_CNT_Enable
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setRssiAvgFiltCnt(byte[] rssiAvgFiltCnt) {
        // The length is taken from the array passed in; the array is not checked, so the length
        // field always matches the number of value bytes the caller supplies.
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.RSSI_AVG_FILT_CNT, rssiAvgFiltCnt.length, rssiAvgFiltCnt);
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setRxAntennaPolarizationOption() API for enabling or disabling the RxAntennaPolarizationOption value. The default value is 0.
     * @param rxAntennaPolarizationOption Configuration option for powering on or off the LNA as specified at RX Antenna Configuration for polarization Option
     *                        <p>0x00 : If LNA does not support polarization option
     *                        <p>0x01 : Option 1
     *                        <p>0x02 : option2
     *                        <p>0x03 : Both enabled
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setRxAntennaPolarizationOption(byte rxAntennaPolarizationOption) {
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.RX_ANTENNA_POLARIZATION_OPTION, 1, new byte[]{rxAntennaPolarizationOption});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setRxNbicConfig() API for enabling or disabling the RxNbicConfig value. The default value is 0.
     * @param rxNbicConfig  Config for the NBIC filter
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setRxNbicConfig(short rxNbicConfig) {
        // Two-byte value, encoded the same way as the CIR capture mode short.
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.RX_NBIC_CONFIG, 2, NxpUwbUtil.getByteArray(rxNbicConfig));
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setScheduledStatusNtf() API for enabling or disabling the ScheduledStatusNtf value. The default value is 0.
     * @param scheduledStatusNtf Config for the Scheduled Status Notifications
     *                        <p>0x00 : Send session scheduled status only when it changes
     *                        <p>0x01 : Send session scheduled status on every session scheduled status change
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setScheduledStatusNtf(byte scheduledStatusNtf) {
        if (!NxpUwbParamsValidate.isValidScheduledStatusNtf(scheduledStatusNtf))
            throw new IllegalArgumentException("Invalid argument for scheduledStatusNtf");

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.SCHEDULER_STATUS_NTF, 1, new byte[]{scheduledStatusNtf});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setSessionInbandDataRxBlocks() API for enabling or disabling the SessionInbandDataRxBlocks value. The default value is 0.
     * @param sessionInbandDataRxBlocks Receive buffer block size of each OFDMA session
     *                        <p>The Client shall set it to 0xFF (hexadecimal), Every time When we create a new UWB session in OFDMA mode
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setSessionInbandDataRxBlocks(byte sessionInbandDataRxBlocks) {
        if (!NxpUwbParamsValidate.isValidSessionInbandDataRxTxBlocks(sessionInbandDataRxBlocks))
            throw new IllegalArgumentException("Invalid argument for sessionInbandDataRxBlocks");
        // The RX and TX block setters share one validator, so both accept the same range.
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.SESSION_INBAND_DATA_RX_BLOCKS, 1, new byte[]{sessionInbandDataRxBlocks});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setSessionInbandDataTxBlocks() API for enabling or disabling the SessionInbandDataTxBlocks value. The default value is 0.
     * @param sessionInbandDataTxBlocks Transmit buffer block size of each OFDMA session
     *                        <p>The Client shall set it to 0xFF (hexadecimal), Every time When we create a new UWB session in OFDMA mode
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setSessionInbandDataTxBlocks(byte sessionInbandDataTxBlocks) {
        if (!NxpUwbParamsValidate.isValidSessionInbandDataRxTxBlocks(sessionInbandDataTxBlocks))
            throw new IllegalArgumentException("Invalid argument for sessionInbandDataTxBlocks");
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.SESSION_INBAND_DATA_TX_BLOCKS, 1,new byte[]{sessionInbandDataTxBlocks});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setSessionInfoNtfFilterNum() API for enabling or disabling the SessionInfoNtfFilterNum value. The default value is 0.
     * @param sessionInfoNtfFilterNum The number of session updates that need to be skipped to filter SESSION_INFO_NTF
     *                        <p>0x00 : Disable
     *                        <p>0x01-0xFF : How often you will receive the SESSION_INFO_NTF
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setSessionInfoNtfFilterNum(byte sessionInfoNtfFilterNum) {
        // Stored without validation; the full byte range is passed through, with 0x00 meaning
        // disabled per the Javadoc.
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.SESSION_INFO_NTF_FILTER_NUM, 1, new byte[]{sessionInfoNtfFilterNum});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setSessionSchedAttempts() API for enabling or disabling the SessionSchedAttempts value. The default value is 0.
     * @param sessionSchedAttempts The number of schedule attempts
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setSessionSchedAttempts(byte sessionSchedAttempts) {
        // Stored without validation; any byte value is accepted.
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.SESSION_SCHED_ATTEMPTS, 1, new byte[]{sessionSchedAttempts});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setSessionSyncAttempts() API for enabling or disabling the SessionSyncAttempts value. The default value is 0.
     * @param sessionSyncAttempts The number of synchronization attempts
     *                            <p>Range: 0x00 - 0xFF
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setSessionSyncAttempts(byte sessionSyncAttempts) {
        if (!NxpUwbParamsValidate.isValidSessionSyncAttempts(sessionSyncAttempts))
            throw new IllegalArgumentException("Invalid argument for setSessionSyncAttempts");
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.SESSION_SYNC_ATTEMPTS, 1, new byte[]{sessionSyncAttempts});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setTxAdaptivePayloadPower() API for enabling or disabling the TxAdaptivePayloadPower value. The default value is 0.
     * @param txAdaptivePayloadPower Transmit Adaptive payload power mechanism
     *                        <p>Range:
     *                        <p>00x00 : TRANSMIT_ADAPTIVE_PAYLOAD_POWER_DISABLED
     *                        <p>00x01 : TRANSMIT_ADAPTIVE_PAYLOAD_POWER_ENABLED
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setTxAdaptivePayloadPower(byte txAdaptivePayloadPower){
        if (!NxpUwbParamsValidate.isValidTxAdaptivePayloadPower(txAdaptivePayloadPower))
            throw new IllegalArgumentException("Invalid argument for TxAdaptivePayloadPower");
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.TX_ADAPTIVE_PAYLOAD_POWER, 1, new byte[]{txAdaptivePayloadPower});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setTxPowerDeltaFcc() API for enabling or disabling the TxPowerDeltaFcc value. The default value is 0.
     * @param txPowerDeltaFcc Tx power Delta in FCC
     *                        <p>Range:
     *                        <p>0x00 : Reduct 0dB from max TX pwr
     *                        <p>0x01 : Reduce 5dB from max TX pwr
     *                        <p>0x02 : Reduce 10dB from max TX pwr
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setTxPowerDeltaFcc(byte txPowerDeltaFcc) {
        if(!NxpUwbParamsValidate.isValidTxPowerDeltaFcc(txPowerDeltaFcc))
            throw new IllegalArgumentException("Invalid argument for TxPowerDeltaFcc");

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.TX_POWER_DELTA_FCC, 1, new byte[]{txPowerDeltaFcc});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setTxPowerTempCompensation() API for enabling or disabling the TxPowerTempCompensation value. The default value 0x11 (0dB steps without temperature compensation)
     * @param txPowerTempCompensation Tx power temperature compensation scheme
     *                        <p>Range:
     *                        <p>00x00 : 1.5dB step with temperature compensation
     *                        <p>00x01 : 1.5dB step without temperature compensation
     *                        <p>00x10 : 0.5dB step with temperature compensation
     *                        <p>00x11 : 0.5dB step without temperature compensation
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setTxPowerTempCompensation(byte txPowerTempCompensation){
        if(!NxpUwbParamsValidate.isValidPowerTempCompensation(txPowerTempCompensation))
            throw new IllegalArgumentException("Invalid argument for PowerTempCompensation");

        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.TX_POWER_TEMP_COMPENSATION, 1, new byte[]{txPowerTempCompensation});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setUlTdoaMacFrameFormat() API for enabling or disabling the UlTdoaMacFrameFormat value. The default value is 0x01
     * @param ultdoaMacFrameFormat to configure the UL-TDOA MAC frame format of Anchor device
     *                          <p>Value: 1 byte
     *                          <p>0x00 : ISO/IEC 24730-62:2013(16-bit Source Addr + 16-bit Dest Addr)
     *                          <p>0x01 : ISO/IEC 24730-62:2013(64-bit Source Addr + 64-bit Dest Addr)
     *                          <p>0x02 - 0xFF : RFU
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setUlTdoaMacFrameFormat(byte ultdoaMacFrameFormat){
        if (!NxpUwbParamsValidate.isValidUltdoaMacFrameFormat(ultdoaMacFrameFormat))
            throw new IllegalArgumentException("Invalid argument for UlTdoaMacFrameFormat");
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.ULTDOA_MAC_FRAME_FORMAT, 1, new byte[]{ultdoaMacFrameFormat});
        addToList(extAppConfig);
        return this;
    }

    /**
     * <p>
     * We setWifiCoexMaxToleranceCount() API for enabling or disabling the WifiCoexMaxToleranceCount value. The default value is 5
     * @param wifiCoexMaxToleranceCount configure the maximum number of Wi-Fi neighbors detected at each Wi-Fi coexistence event
     *                                  <p>Range: 0 - 10
     * @return {@link NxpUwbConfigParameterBuilder}
     * <p>
     */
    public NxpUwbConfigParameterBuilder setWifiCoexMaxToleranceCount(byte wifiCoexMaxToleranceCount){
        if (!NxpUwbParamsValidate.isValidWifiCoexMaxToleranceCount(wifiCoexMaxToleranceCount))
            throw new IllegalArgumentException("Invalid argument for WifiCoexMaxToleranceCount");
        extAppConfig = new NxpUwbParameterTLV(NxpUwbConfigParameters.WIFI_COEX_MAX_TOLERANCE_COUNT, 1, new byte[]{wifiCoexMaxToleranceCount});
        addToList(extAppConfig);
        return this;
    }
}
