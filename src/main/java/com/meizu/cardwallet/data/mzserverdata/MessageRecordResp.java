/*
 * Holds a reply whose value is an array of message records. Each record has content, a token id
 * and type, and date and identifier strings. Value is a static nested class and does not extend
 * BaseValue, unlike the Value classes of AddHjbkCardResp or PaycodeResp. TransactionRecordResp
 * reuses it for a transaction's message details.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class MessageRecordResp extends BaseResp {

    public static class Value {
        private String content;

        // 失效日期
        private String expirationDate;

        // 信息生成日期
        private String messageDate;

        // 信息标识号
        private String messageIdentifier;

        private String tokenId;

        private String tokenType;

        public String getContent() {
            return content;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        /**
         * Dates are returned exactly as received, as strings; nothing here parses or validates
         * them.
         */
        public String getMessageDate() {
            return messageDate;
        }

        public String getMessageIdentifier() {
            return messageIdentifier;
        }

        public String getTokenId() {
            return tokenId;
        }

        public String getTokenType() {
            return tokenType;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExpirationDate(String expirationDate) {
            this.expirationDate = expirationDate;
        }

        public void setMessageDate(String messageDate) {
            this.messageDate = messageDate;
        }

        public void setMessageIdentifier(String messageIdentifier) {
            this.messageIdentifier = messageIdentifier;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public void setTokenType(String tokenType) {
            this.tokenType = tokenType;
        }
    }

    /**
     * Null when the reply had no value field, so callers must check before iterating.
     */
    private MessageRecordResp.Value[] value;

    public MessageRecordResp.Value[] getValue() {
        return value;
    }

    public void setValue(MessageRecordResp.Value[] value) {
        this.value = value;
    }
}
