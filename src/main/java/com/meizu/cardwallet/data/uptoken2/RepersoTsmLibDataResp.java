/*
 * Holds a reply whose value nests tsmLibData twice. The outer Value carries its own httpCode,
 * resultCode and resultMsg plus a TsmLibDataDTO. That DTO holds a TsmLibDataDetailResp.TsmLibData
 * and a list of virtual card strings. Unlike the other value classes here, Value does not extend
 * BaseValue, so it has no isSuccess test and its status fields must be read directly.
 */
package com.meizu.cardwallet.data.uptoken2;

import com.google.gson.annotations.SerializedName;
import com.meizu.cardwallet.data.mzserverdata.TsmLibDataDetailResp;

import java.util.List;

public class RepersoTsmLibDataResp extends BaseResp {
    @SerializedName("value")
    private Value value;


    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public static class Value{
        /**
         * This is a boxed Integer, so an absent httpCode stays null rather than defaulting to 200
         * as in BaseValue. Unboxing it while null would throw.
         */
        @SerializedName("httpCode")
        private Integer httpCode;
        @SerializedName("resultCode")
        private String resultCode;
        @SerializedName("resultMsg")
        private String resultMsg;
        @SerializedName("tsmLibData")
        private TsmLibDataDTO tsmLibData;

        public Integer getHttpCode() {
            return httpCode;
        }

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMsg() {
            return resultMsg;
        }

        public TsmLibDataDTO getTsmLibData() {
            return tsmLibData;
        }

        public void setHttpCode(Integer httpCode) {
            this.httpCode = httpCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public void setResultMsg(String resultMsg) {
            this.resultMsg = resultMsg;
        }

        public void setTsmLibData(TsmLibDataDTO tsmLibData) {
            this.tsmLibData = tsmLibData;
        }

        public static class TsmLibDataDTO {
            /**
             * The JSON key "tsmLibData" appears again at this level, so the full path is
             * value.tsmLibData.tsmLibData.
             */
            @SerializedName("tsmLibData")
            private TsmLibDataDetailResp.TsmLibData tsmLibData;
            @SerializedName("virtualCards")
            private List<String> virtualCards;

            public TsmLibDataDetailResp.TsmLibData getTsmLibData() {
                return tsmLibData;
            }

            public List<String> getVirtualCards() {
                return virtualCards;
            }

            public void setTsmLibData(TsmLibDataDetailResp.TsmLibData tsmLibData) {
                this.tsmLibData = tsmLibData;
            }

            public void setVirtualCards(List<String> virtualCards) {
                this.virtualCards = virtualCards;
            }

        }
    }
}
