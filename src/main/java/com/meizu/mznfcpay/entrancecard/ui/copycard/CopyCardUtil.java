package com.meizu.mznfcpay.entrancecard.ui.copycard;

/**
 * Data of a physical door card that was read for copying.
 */
public class CopyCardUtil implements com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper.CopyCardCallback {

    /** A page that reads a card held to the phone: reading began again, or a read ended. */
    public interface Listener {
        void onStartRead();

        void onCopyCardChanged(CardInfo cardInfo);
    }

    private static CopyCardUtil instance;
    private Listener listener;
    private int cardType;

    /**
     * The reader of the pages that read a card's number (as CopyCardDefaultFragment reads it): it
     * drives CopyCardHelper and tells its listener how the read went.
     */
    public static synchronized CopyCardUtil getInstance() {
        if (instance == null) {
            instance = new CopyCardUtil();
        }
        return instance;
    }

    /** The kind of card the page reads (2 bank cards). */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void removeListener(Listener listener) {
        // Only the listener that is current is removed. A page leaving after another took over
        // keeps the new listener in place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Binds the shared helper to this reader and turns on foreground dispatch. Call it from a
     * resumed activity, and pair it with stopRead.
     */
    public void startRead(android.app.Activity activity, int mode) {
        com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper helper = com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper.getInstance();
        helper.init(activity);
        helper.setCallback(this);
        helper.onStartReader();
        helper.enableForegroundDispatch(activity);
    }

    public void stopRead(android.app.Activity activity) {
        com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper helper = com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper.getInstance();
        helper.disableForegroundDispatch(activity);
        // After this, events from the helper no longer reach this reader's listener.
        helper.clearCallback();
    }

    /** A card tag delivered to the page starts the reader again. */
    public void onTagDiscovered(android.nfc.Tag tag) {
        com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper.getInstance().onStartReader();
    }

    public boolean isSuccess() {
        return com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper.getInstance().isReadSucceeded();
    }

    public CardInfo getResult() {
        return com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper.getInstance().getCardInfo();
    }

    public boolean isCardDetected() {
        return com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper.getInstance().isCardPresent();
    }

    public boolean isSupportedCard() {
        return com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper.getInstance().isCardRecognized();
    }

    @Override
    public void onCopyRetry() {
        if (listener != null) {
            listener.onStartRead();
        }
    }

    @Override
    public void onCardReady() {
        if (listener != null) {
            listener.onCopyCardChanged(getResult());
        }
    }

    /**
     * Errors go to the same listener call as a finished read. The listener tells them apart
     * through isSuccess and isCardDetected.
     */
    @Override
    public void onError(int errCode, String errMsg) {
        if (listener != null) {
            listener.onCopyCardChanged(getResult());
        }
    }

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
            // The & 0x0F after the shift strips the sign of negative bytes. For example, (byte)
            // 0xA0 >> 4 is -6, masked to 10, giving 'A', so {0x1F, 0xA0} becomes "1FA0". An empty
            // array gives "".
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

        /**
         * Sets only uid and data. status and cardType stay 0 and the flags stay false until set.
         */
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
            // data and cardNumber are left out, so a logged CardInfo shows neither.
            return "CardInfo{uid=" + uid + ", status=" + status + ", nonEncrypted=" + nonEncrypted
                    + ", cardType=" + cardType + ", mifare=" + mifare + ", short=" + isShort + "}";
        }
    }
}
