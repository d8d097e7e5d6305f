/*
 * Gson model for a list of opened bank cards. sp_id maps to spId, while cplc and cardList map by
 * field name. Each list entry is an OpenedBankInfo made only of String fields. @Keep keeps these
 * classes and their fields through code shrinking, so reflection-based parsing still finds them.
 */
package com.meizu.mznfcpay.bankcard.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class OpenedBankListModel {

    /**
     * Gson reads and writes this field under the JSON name sp_id.
     */
    @SerializedName("sp_id")
    public String spId;
    public String cplc;
    public List<OpenedBankInfo> cardList;

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spid) {
        this.spId = spid;
    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public List<OpenedBankInfo> getCardList() {
        return cardList;
    }

    public void setCardList(List<OpenedBankInfo> cardList) {
        this.cardList = cardList;
    }

    @Keep
    public final class OpenedBankInfo {

        public String aid;
        public String name;
        public String status;
        public String cardType;
        public String virtualCardRefId;
        public String virtualCardNum;
        public String lastDigits;
        public String cardReferenceId;
        public String contactNumber;
        public String debitCallCenterNumber;
        public String debitWebsite;
        public String debitEmail;
        public String debitTcUrl;
        public String creditCallCenterNumber;
        public String creditWebsite;
        public String creditEmail;
        public String creditTcUrl;
        public String displayName;
        public String tcOption;
        public String logo;
        public String description;

        public String defaultImg;
        public String imgPath;
        public String issuerId;
        public String panAlias;
        public String cardProductId;
        public String cardArt;
        public String applyTime;
        public String expDate;

        @Override
        public String toString() {
            // Prints only the identifying fields; contact, link, image and date fields are left
            // out of the text.
            return "aid:" + aid + "/name:" + name + "/description:" + description + "/card type:" + cardType + "/virtualCardRefId:" + virtualCardRefId + "/virtualCardNum:" + virtualCardNum + "/cardReferenceId:" + cardReferenceId + "/displayName:" + displayName;
        }
    }
}
