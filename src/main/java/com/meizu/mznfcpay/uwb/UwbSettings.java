package com.meizu.mznfcpay.uwb;

/**
 * Radio parameters of the transit gate sessions (FiRa defaults: BPRF, 6.81 Mb/s, preamble code
 * 10, SFD 2, 64-symbol preamble), the gate's short address and the config bytes whose first four
 * bytes are the hybrid session id; a fourth byte of 0x12 marks the exit gate, which uses the
 * alternative session ids.
 */
public final class UwbSettings {
    private static final UwbSettings INSTANCE = new UwbSettings();

    /**
     * All four bytes form the hybrid session id. The fourth byte, 0x11 here, is not 0x12, so this
     * is not the exit gate.
     */
    private byte[] configBytes = {0x53, 0x5a, 0x48, 0x11};
    private byte[] peerAddress = {0x00, 0x01};
    private int prfMode = 0;
    private int psduDataRate = 0;
    private int preambleCodeIndex = 10;
    private int sfdId = 2;
    private int preambleDuration = 1;

    private UwbSettings() {
    }

    public static UwbSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the array itself, not a copy; writing into it changes the config for every later
     * session.
     */
    public byte[] getConfigBytes() {
        return configBytes;
    }

    public byte[] getPeerAddress() {
        return peerAddress;
    }

    public int getPrfMode() {
        return prfMode;
    }

    public int getPsduDataRate() {
        return psduDataRate;
    }

    public int getPreambleCodeIndex() {
        return preambleCodeIndex;
    }

    public int getSfdId() {
        return sfdId;
    }

    public int getPreambleDuration() {
        return preambleDuration;
    }
}
