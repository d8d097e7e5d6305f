package payment;

/**
 * What a pay channel is asked to pay.
 */
public class PayModels {

    /** A scanned pay code: its link, the code kinds the caller accepts and the channel it asked for. */
    public static class PayRequest {
        public String qrUrl;
        public int atCodeType;
        public String targetChannel;
    }
}
