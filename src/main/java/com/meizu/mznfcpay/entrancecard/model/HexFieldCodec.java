/*
 * Holds two string fields and converts strings to and from uppercase hexadecimal of their bytes in
 * the platform default charset. getInstance lazily creates one shared instance with double-checked
 * locking, but the public constructor also allows separate instances. The setters return this so
 * calls can be chained.
 */
package com.meizu.mznfcpay.entrancecard.model;

public class HexFieldCodec {
    private String primary, secondary;
    
    private static HexFieldCodec instance = null;
    public static HexFieldCodec getInstance(){
        if(instance == null){
            synchronized(HexFieldCodec.class) {
                if (instance == null){
                    instance = new HexFieldCodec();
                }
            }
        }
        return instance;
    }
    
    public HexFieldCodec(){
        this.primary = "";
        this.secondary = "";
    }
    
    public String getPrimary() {
        return primary;
    }
    public String getSecondary() {
        return secondary;
    }
    
    public HexFieldCodec setPrimary(String primary) {
        this.primary = primary;
        return this;
    }
    
    public HexFieldCodec setSecondary(String secondary) {
        this.secondary = secondary;
        return this;
    }
    
    public String encodedPrimary(){
        return hexEncode(primary);
    }
    
    public String encodedSecondary(){
        return hexEncode(secondary);
    }
    
    public static String hexEncode(String content){
        // Null or empty input returns an empty string without calling bytesToHex.
        return (content == null || content.length() == 0) ? "" : bytesToHex(content.getBytes());
    }
    
    public static String hexDecode(String content){
        return new String(hexToBytes(content));
    }
    
    public static byte[] hexToBytes(String hexString){
        // Each byte takes two characters, so an odd trailing character is ignored, e.g. "41A"
        // decodes to the single byte 0x41.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        char[] hexChars = hexString.toCharArray();
        for (int i = 0; i < len; i++){
            int pos = i*2;
            result[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos+1]));
        }
        return result;
    }
    
    private static byte hexCharToByte(char c){
        // Input must use digits and uppercase A-F only, because the lookup is case-sensitive and
        // maps them to 0..15.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    
    public static final String bytesToHex(byte[] bs) {
        StringBuffer sb = new StringBuffer(bs.length);
        String sTmp;

        for(int i = 0; i < bs.length; ++i) {
            // Masking with 255 turns a signed byte such as -1 into 255, so toHexString gives "ff"
            // rather than "ffffffff". Single-digit results get a leading 0, e.g. 10 becomes "0A".
            sTmp = Integer.toHexString(255 & bs[i]);
            if(sTmp.length() < 2) {
                sb.append(0);
            }

            sb.append(sTmp.toUpperCase());
        }

        return sb.toString();
    }
}
