/*
 * Holds the server reply to adding this card type: the inherited BaseResp part plus one Value with
 * the enrollment results. Value carries secure element and session ids, the needEnhance string,
 * the last phone digits, and card and virtual-card metadata typed by EnrollResp's nested classes.
 * Every member is a plain getter or setter, and nothing is checked or derived here, so callers
 * must handle null for any field the reply left out.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class AddHjbkCardResp extends BaseResp{

    /**
     * Value is a non-static inner class, so each instance is bound to an enclosing
     * AddHjbkCardResp, and building one by hand needs that outer object.
     */
    public class Value extends BaseValue{
        // 当前需要下载enhance数据回传
        private String needEnhance;

        private String seId;

        private String sessionId;

        // 手机号后四位
        private String phoneNoLastDigits;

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
