/*
 * Models a server reply that lists issuable cards. Gson fills GetAppListModel from JSON with the
 * SE's cplc, an SP id, patch settings and the card list, and @SerializedName maps keys that differ
 * from field names. Each App describes one card that can be issued. App, PaymentChannel and
 * TopupAmount are Parcelable, so an App can be passed on together with its channel and top-up
 * lists, which it writes through their own creators.
 */
package com.meizu.mznfcpay.model;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class GetAppListModel {

    /**
     * Null, not empty, when the reply has no card_list key.
     */
    @SerializedName("card_list")
    private List<App> cardList;

    /**
     * SE 芯片唯一识别码
     */
    private String cplc;

    private String sp_id;

    /**
     * Null when the reply has no patchInfo key.
     */
    private PatchInfo patchInfo;

    @Keep
    public final static class PatchInfo {
        /**
         * Gson fills these fields from keys with the same names, and ints missing from the reply
         * stay 0.
         */
        public String apdu_file;
        public int apdu_v;

        public int support_bank_default;
        public int disable_wipe_entrance;

        @Override
        public String toString() {
            return "PatchInfo{" +
                    "apdu_file='" + apdu_file + '\'' +
                    ", apdu_v=" + apdu_v +
                    ", support_bank_default=" + support_bank_default +
                    ", disable_wipe_entrance=" + disable_wipe_entrance +
                    '}';
        }
    }

    public PatchInfo getPatchInfo() {
        return patchInfo;
    }

    public List<App> getCardList() {
        return cardList;
    }

    public void setCardList(List<App> cardList) {
        this.cardList = cardList;
    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    /**
     * 充值金额
     */
    public final static class TopupAmount implements Parcelable {
        /**
         * 金额
         */
        public String amount;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.amount);
        }

        public TopupAmount() {
        }

        /**
         * Reads back the single string that writeToParcel writes.
         */
        protected TopupAmount(Parcel in) {
            this.amount = in.readString();
        }

        public static final Parcelable.Creator<TopupAmount> CREATOR
                = new Parcelable.Creator<TopupAmount>() {
            @Override
            public TopupAmount createFromParcel(Parcel source) {
                return new TopupAmount(source);
            }

            @Override
            public TopupAmount[] newArray(int size) {
                return new TopupAmount[size];
            }
        };
    }

    /**
     * 支付渠道
     */
    public final static class PaymentChannel implements Parcelable {
        /**
         * 渠道 code
         */
        public String channelCode;

        /**
         * 渠道名
         */
        public String channelName;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the code and then the name; the Parcel constructor reads them in that order.
            dest.writeString(this.channelCode);
            dest.writeString(this.channelName);
        }

        public PaymentChannel() {
        }

        protected PaymentChannel(Parcel in) {
            this.channelCode = in.readString();
            this.channelName = in.readString();
        }

        public static final Parcelable.Creator<PaymentChannel> CREATOR
                = new Parcelable.Creator<PaymentChannel>() {
            @Override
            public PaymentChannel createFromParcel(Parcel source) {
                return new PaymentChannel(source);
            }

            @Override
            public PaymentChannel[] newArray(int size) {
                return new PaymentChannel[size];
            }
        };
    }

    @Keep
    public final static class App implements Parcelable {
        /**
         * The mutex list is filled only from JSON. writeToParcel leaves it out, so an App rebuilt
         * from a Parcel has a null mutexList.
         */
        @SerializedName("mutex_list")

        public List<String> mutexList;
        /** 1: the card's own SP app may open it (the SP app's requests are signed). */
        @SerializedName("is_support_sp_app_open_card")
        public int isSupportSpAppOpenCard;
        /** The security domain to create before issuing (APDU command and its AID), when the SE needs one. */
        @SerializedName("create_amsd_cmd")
        public String createAmsdCmd;
        @SerializedName("create_amsd_aid")
        public String createAmsdAid;
        /** 1: issuing needs no top-up step. */
        @SerializedName("issuecard_not_need_topup")
        public int issuecard_not_need_topup;
        /**
         * sp 安装后的实例
         */
        @SerializedName("instance_id")
        public String instanceId;

        /** 1: the card is recommended to a user who arrives in the card's city. */
        @SerializedName("recommended")
        public int recommended;

        public boolean isRecommended() {
            // Only exactly 1 counts; 0, 2 or -1 read as not recommended.
            return recommended == 1;
        }

        /**
         * 卡唯一 id (具体卡 id)
         */
        @SerializedName("card_id")
        public String cardId;

        /**
         * 卡名称
         */
        @SerializedName("card_name")
        public String cardName;

        /**
         * 卡描述
         */
        @SerializedName("card_desc")
        public String cardDesc;

        /**
         * 卡小图标路径
         */
        @SerializedName("card_icon")
        public String cardIcon;

        /**
         * 卡大图标路径
         */
        @SerializedName("card_logo")
        public String cardLogo;

        /**
         * 卡服务电话
         */
        @SerializedName("service_phone")
        public String servicePhone;

        /**
         * 卡类型
         */
        @SerializedName("card_type")
        public int cardType;

        /**
         * 申请费用
         */
        @SerializedName("card_apply_fee")
        public String cardApplyFee;

        /**
         * 卡相关活动标记
         */
        @SerializedName("card_activity_flag")
        public String cardActivityFlag;

        /**
         * 支付渠道资料
         */
        @SerializedName("payment_channel_list")
        public List<PaymentChannel> paymentChannelList;

        /**
         * 充值金额列表
         */
        @SerializedName("topup_amount_list")
        public List<TopupAmount> topupAmountList;

        /**
         * 用户协议名称
         */
        @SerializedName("protocol_title")
        public String protocol_title;

        /**
         * 用户协议URL
         */
        @SerializedName("protocol_url")
        public String protocolUrl;

        /**
         * 规则说明内容
         */
        @SerializedName("user_rule")
        public String userRule;

        /**
         * 规则说明
         */
        @SerializedName("user_rule_desc")
        public String userRuleDesc;

        /**
         * 转账协议名称
         */
        @SerializedName("transfer_protocol_title")
        public String transferProtocolTitle;

        /**
         * 转账协议URL
         */
        @SerializedName("transfer_protocol_url")
        public String transferProtocolUrl;

        /**
         * 是否支持转出
         */
        @SerializedName("shift_out_able")
        public String shiftOutEnabled;

        /**
         * 是否支持转入
         */
        @SerializedName("shift_in_able")
        public String shiftInEnabled;

        /**
         * 卡的 A/B/F 技术类型
         */
        @SerializedName("tech_mask")
        public String typeABF;

        /**
         * 公交卡类型名称
         */
        @SerializedName("bus_type_name")
        public String busCardTypeName;

        /**
         * 卡实际公交卡类型
         */
        @SerializedName("bus_card_type")
        public int busCardType;

        @SerializedName("bus_card_disabled")
        public int busCardDisabled;

        /** The server offers this card (it is not switched off). */
        public boolean isEnabled() {
            // A reply without bus_card_disabled leaves 0, so the card counts as enabled; any
            // non-zero value switches it off.
            return busCardDisabled == 0;
        }

        @SerializedName("card_name_ext")
        public String cardNameExt;

        @SerializedName("card_name_ext_color")
        public String cardNameExtColor;

        @SerializedName("card_name_ext_bg")
        public String cardNameExtBg;

        @SerializedName("tag_icon_url")
        public String tagIconUrl;

        @SerializedName("need_hide")
        public int needHide;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the parcel format, and App(Parcel) mirrors it field by field, so a
            // field added to one must go at the same position in the other. mutexList and needHide
            // are not written.
            dest.writeString(this.instanceId);
            dest.writeString(this.cardId);
            dest.writeString(this.cardName);
            dest.writeString(this.cardDesc);
            dest.writeString(this.cardIcon);
            dest.writeString(this.cardLogo);
            dest.writeString(this.servicePhone);
            dest.writeInt(this.cardType);
            dest.writeString(this.cardApplyFee);
            dest.writeString(this.cardActivityFlag);
            // writeTypedList writes each element through its own writeToParcel and marks a null
            // list distinctly, so createTypedArrayList returns null for it.
            dest.writeTypedList(this.paymentChannelList);
            dest.writeTypedList(this.topupAmountList);
            dest.writeString(this.protocol_title);
            dest.writeString(this.protocolUrl);
            dest.writeString(this.userRule);
            dest.writeString(this.userRuleDesc);
            dest.writeString(this.transferProtocolTitle);
            dest.writeString(this.transferProtocolUrl);
            dest.writeString(this.shiftOutEnabled);
            dest.writeString(this.shiftInEnabled);
            dest.writeString(this.typeABF);
            dest.writeString(this.busCardTypeName);
            dest.writeInt(this.busCardType);
            dest.writeInt(this.busCardDisabled);
            dest.writeString(this.cardNameExt);
            dest.writeString(this.cardNameExtColor);
            dest.writeString(this.cardNameExtBg);
            dest.writeString(tagIconUrl);
            dest.writeString(this.createAmsdCmd);
            dest.writeString(this.createAmsdAid);
            dest.writeInt(this.issuecard_not_need_topup);
            dest.writeInt(this.isSupportSpAppOpenCard);
            dest.writeInt(this.recommended);
        }

        public boolean needHide() {
            // Any non-zero value hides the card; for example, 2 hides and 0 shows. needHide is not
            // parcelled, so a parcelled copy reads false.
            return needHide == 0 ? false : true;
        }

        public App() {
        }

        protected App(Parcel in) {
            this.instanceId = in.readString();
            this.cardId = in.readString();
            this.cardName = in.readString();
            this.cardDesc = in.readString();
            this.cardIcon = in.readString();
            this.cardLogo = in.readString();
            this.servicePhone = in.readString();
            this.cardType = in.readInt();
            this.cardApplyFee = in.readString();
            this.cardActivityFlag = in.readString();
            // Uses the element classes' CREATORs, so the parcel formats of PaymentChannel and
            // TopupAmount are part of this one.
            this.paymentChannelList = in.createTypedArrayList(PaymentChannel.CREATOR);
            this.topupAmountList = in.createTypedArrayList(TopupAmount.CREATOR);
            this.protocol_title = in.readString();
            this.protocolUrl = in.readString();
            this.userRule = in.readString();
            this.userRuleDesc = in.readString();
            this.transferProtocolTitle = in.readString();
            this.transferProtocolUrl = in.readString();
            this.shiftOutEnabled = in.readString();
            this.shiftInEnabled = in.readString();
            this.typeABF = in.readString();
            this.busCardTypeName = in.readString();
            this.busCardType = in.readInt();
            this.busCardDisabled = in.readInt();
            this.cardNameExt = in.readString();
            this.cardNameExtColor = in.readString();
            this.cardNameExtBg = in.readString();
            tagIconUrl = in.readString();
            this.createAmsdCmd = in.readString();
            this.createAmsdAid = in.readString();
            this.issuecard_not_need_topup = in.readInt();
            this.isSupportSpAppOpenCard = in.readInt();
            this.recommended = in.readInt();
        }

        public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
            @Override
            public App createFromParcel(Parcel source) {
                return new App(source);
            }

            @Override
            public App[] newArray(int size) {
                return new App[size];
            }
        };
    }
}
