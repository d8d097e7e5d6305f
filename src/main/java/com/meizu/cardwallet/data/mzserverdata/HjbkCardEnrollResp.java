/*
 * Holds the server reply to enrolling this card type: BaseResp plus one Value. Value has the same
 * secure element, session, needEnhance, phone-digit and metadata fields as AddHjbkCardResp.Value,
 * and adds a QR token and its id. All members are plain accessors with no checks, so fields the
 * reply left out stay null.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class HjbkCardEnrollResp extends BaseResp {

    /**
     * Non-static inner class, so an instance exists only alongside an enclosing
     * HjbkCardEnrollResp.
     */
    public class Value extends BaseValue {
        // 当前需要下载enhance数据回传
        private String needEnhance;

        private String seId;

        private String sessionId;

        /**
         * qrToken and qrTokenId are separate strings and nothing here ties one to the other, so
         * both should be read from the same reply.
         */
        private String qrToken;

        private String qrTokenId;

        // 手机号后四位
        private String phoneNoLastDigits;

        /**
         * Typed with EnrollResp's nested classes, so a change to those classes changes the shape
         * of this reply as well.
         */
        private EnrollResp.CardMetadata cardMetadata;

        private EnrollResp.VirtualCardMetadata virtualCardMetadata;

        public EnrollResp.CardMetadata getCardMetadata() {
            return cardMetadata;
        }

        public String getNeedEnhance() {
            return needEnhance;
        }

        public String getPhoneNoLastDigits() {
            return phoneNoLastDigits;
        }

        public String getQrToken() {
            return qrToken;
        }

        public String getQrTokenId() {
            return qrTokenId;
        }

        public String getSeId() {
            return seId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public EnrollResp.VirtualCardMetadata getVirtualCardMetadata() {
            return virtualCardMetadata;
        }

        public void setCardMetadata(EnrollResp.CardMetadata cardMetadata) {
            this.cardMetadata = cardMetadata;
        }

        public void setNeedEnhance(String needEnhance) {
            this.needEnhance = needEnhance;
        }

        public void setPhoneNoLastDigits(String phoneNoLastDigits) {
            this.phoneNoLastDigits = phoneNoLastDigits;
        }

        public void setQrToken(String qrToken) {
            this.qrToken = qrToken;
        }

        public void setQrTokenId(String qrTokenId) {
            this.qrTokenId = qrTokenId;
        }

        public void setSeId(String seId) {
            this.seId = seId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setVirtualCardMetadata(EnrollResp.VirtualCardMetadata virtualCardMetadata) {
            this.virtualCardMetadata = virtualCardMetadata;
        }
    }

    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }
}
