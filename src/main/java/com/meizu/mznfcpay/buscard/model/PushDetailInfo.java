/*
 * Holds a push event as a three-level tree of mutable beans: the outer object carries event,
 * status and spId strings plus one PushMessage, which carries card-related strings plus one
 * UiParameters with a card face image and face number. Every field is a String except the two
 * links to the next level. Each level has a plain getter and setter per field with no checks. The
 * toString methods nest, so printing the outer object prints the whole tree.
 */
package com.meizu.mznfcpay.buscard.model;

import androidx.annotation.Keep;

@Keep
public class PushDetailInfo {

    private String event;

    private PushMessage pushMessage;

    private String status;

    private String spId;

    public String getEvent() {
        return event;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public String getSpId() {
        return spId;
    }

    public String getStatus() {
        return status;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Built by string concatenation, so a null field prints as null, and the nested message is
     * rendered through PushMessage.toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "PushDetailInfo{" +
                "event='" + event + '\'' +
                ", pushMessage=" + pushMessage +
                ", status='" + status + '\'' +
                ", spId='" + spId + '\'' +
                '}';
    }

    /**
     * Static nested, so it can be created without an outer PushDetailInfo instance; the same holds
     * for UiParameters inside it.
     */
    @Keep
    public static class PushMessage {

        private String timeStamp;

        private String businessId;

        private String cardType;

        /**
         * Nothing here creates this object, so it stays null until setUiParameters is called.
         */
        private UiParameters uiParameters;

        private String logicalNo;


        public String getBusinessId() {
            return businessId;
        }

        public String getCardType() {
            return cardType;
        }

        public String getLogicalNo() {
            return logicalNo;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public UiParameters getUiParameters() {
            return uiParameters;
        }

        public void setBusinessId(String businessId) {
            this.businessId = businessId;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setLogicalNo(String logicalNo) {
            this.logicalNo = logicalNo;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setUiParameters(UiParameters uiParameters) {
            this.uiParameters = uiParameters;
        }

        /**
         * String fields are wrapped in single quotes but uiParameters is not, because it is
         * printed through its own toString, which adds its own braces.
         */
        @Override
        public String toString() {
            return "PushMessage{" +
                    "timeStamp='" + timeStamp + '\'' +
                    ", businessId='" + businessId + '\'' +
                    ", cardType='" + cardType + '\'' +
                    ", uiParameters=" + uiParameters +
                    ", logicalNo='" + logicalNo + '\'' +
                    '}';
        }

        @Keep
        public static class UiParameters {

            private String cardFaceImage;

            private String faceNo;

            public String getCardFaceImage() {
                return cardFaceImage;
            }

            public String getFaceNo() {
                return faceNo;
            }

            public void setCardFaceImage(String cardFaceImage) {
                this.cardFaceImage = cardFaceImage;
            }

            public void setFaceNo(String faceNo) {
                this.faceNo = faceNo;
            }

            @Override
            public String toString() {
                return "UiParameters{" +
                        "cardFaceImage='" + cardFaceImage + '\'' +
                        ", faceNo='" + faceNo + '\'' +
                        '}';
            }
        }
    }
}
