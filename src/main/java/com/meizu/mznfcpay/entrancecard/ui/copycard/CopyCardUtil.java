package com.meizu.mznfcpay.entrancecard.ui.copycard;

/**
 * Data of a physical door card that was read for copying.
 */
public class CopyCardUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Encodes raw card data as upper-case hex, two digits per byte, the form the open-card job
     * turns back into bytes.
     */
    public static String encodeData(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * A card that was read: its UID, its encoded data, and what the reading found out about it.
     */
    public static class CardInfo {
        public String uid;
        public String data;
        /** 0 not verified yet, 1 verified, 2 and 3 ready without full verification. */
        public int status;
        public boolean nonEncrypted;
        /** Report code of the card kind (11 to 14). */
        public int cardType;
        private boolean mifare;
        private boolean isShort;

        /** The card number, when the card carries one that was read (bank cards); else null. */
        public String cardNumber;

        public String getCardNumber() {
            return cardNumber;
        }

        public static CardInfo of(String uid, String data) {
            CardInfo info = new CardInfo();
            info.uid = uid;
            info.data = data;
            return info;
        }

        public boolean isMifare() {
            return mifare;
        }

        public void setMifare(boolean mifare) {
            this.mifare = mifare;
        }

        public boolean isShort() {
            return isShort;
        }

        public void setShort(boolean isShort) {
            this.isShort = isShort;
        }

        @Override
        public String toString() {
            return "CardInfo{uid=" + uid + ", status=" + status + ", nonEncrypted=" + nonEncrypted
                    + ", cardType=" + cardType + ", mifare=" + mifare + ", short=" + isShort + "}";
        }
    }
}
