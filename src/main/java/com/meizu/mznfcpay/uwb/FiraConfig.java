package com.meizu.mznfcpay.uwb;

/**
 * The FiRa applet that UWB transit runs on the SE: its instance sits under the FiRa RID
 * (A000000867), as the SUS wrapper's does, named "FIRA".
 */
public final class FiraConfig {
    /**
     * The AID that FiraAppletDownloader passes to SEManager.createAmsd.
     */
    public static final String FIRA_AID = "A00000086746495241";

    private FiraConfig() {
    }
}
