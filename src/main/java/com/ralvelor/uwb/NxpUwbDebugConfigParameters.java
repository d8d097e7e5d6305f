package com.ralvelor.uwb;

/**
 * NXP debug param config names.
 *
 */
public final class NxpUwbDebugConfigParameters {
    public static final String CIR_CAPTURE_WINDOW = "CIR_CAPTURE_WINDOW";
    public static final String DATA_LOGGER_NTF = "DATA_LOGGER_NTF";
}
