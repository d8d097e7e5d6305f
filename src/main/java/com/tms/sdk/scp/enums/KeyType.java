/*
 * Names three static keys and three session keys of a secure channel, each carrying a description,
 * a length hint as text and a flag for whether it is static.
 */
package com.tms.sdk.scp.enums;

public enum KeyType {
    ENC("Generate session key for Decryption/Encryption (AES)", "16, 24, 32 bytes", true),
    MAC("Generate session key for Secure Channel authentication and Secure Channel MAC Verification/Generation (AES)", "16, 24, 32 bytes", true),
    DEK("Sensitive Data Decryption (AES)", "16, 24, 32 bytes", true),
    S_ENC("Used for data confidentiality", "Key-ENC length", false),
    S_MAC("Used for data and protocol integrity", "Key-MAC length", false),
    S_RMAC("User for data and protocol integrity", "Key-MAC length", false);

    private final String des;
    private final String len;
    /**
     * True for ENC, MAC and DEK, false for the S_ keys, whose length follows Key-ENC or Key-MAC.
     */
    private final boolean isStatic;
    KeyType(String des, String len, boolean isStatic){
        this.des = des;
        this.len = len;
        this.isStatic = isStatic;
    }
    public String getDes() { return des; }
    public String getLen() { return len; }

    public boolean isStatic() {
        return isStatic;
    }
}
