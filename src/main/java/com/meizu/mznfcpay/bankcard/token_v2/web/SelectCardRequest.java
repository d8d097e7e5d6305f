/*
 * Builds the request for selecting a bank card. The constructor fills every field from the issuer
 * info, encrypted payload, trid and token product type, and falls back to defaults when the trid
 * or product type is empty. It hashes the user's uid joined with the stored phone number using
 * SM3. It also builds a message id from the initiator trid, the current timestamp and six random
 * digits. Response code and message start as a success pair.
 */
package com.meizu.mznfcpay.bankcard.token_v2.web;

import android.text.TextUtils;

import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.TrIdProvider;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.util.FlymeEnviroment;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.libpag.R;

import androidx.annotation.Keep;

@Keep
public class SelectCardRequest {

    @Keep
    public static class InitiatorInfo {
        public String initiatorTrid;
        public String initiatorName;
    }

    @Keep
    public static class InitiatorUserInfo {
        public String userInfoHash;
        public String hashAlgorithm;
    }

    public static final String CARD_TYPE_CREDIT = "1";
    public static final String CARD_TYPE_DEBIT = "2";

    public static final String PARAM_NAME = "bypassPinMsgRequest";

    public String msgType;
    public String issuerid;
    public String cardtype;
    public String callBackUrl;
    public String tokenProdType;
    public InitiatorInfo initiatorInfo;
    public InitiatorUserInfo initiatorUserInfo;
    public String encryptedData;
    public String msgID;
    public String reserveData;
    public String respMsg;
    public String respCode;

    public SelectCardRequest(
            GetIssuerListResp.Value.IssuerInfo issuerInfo,
            String encryptedData,
            String trid,
            String tokenProdType) {

        this.encryptedData = encryptedData;

        this.msgType = PARAM_NAME;
        this.issuerid = issuerInfo.bankInsId;
        // A cardAttr of "02" maps to credit ("1"); any other value, including null, maps to debit
        // ("2").
        this.cardtype = "02".equals(issuerInfo.cardAttr) ? CARD_TYPE_CREDIT : CARD_TYPE_DEBIT;
        this.callBackUrl = "acmepay://bankcard/selected";
        // A null or empty tokenProdType falls back to "08".
        this.tokenProdType = TextUtils.isEmpty(tokenProdType) ? "08" : tokenProdType;

        this.initiatorInfo = new InitiatorInfo();
        this.initiatorInfo.initiatorTrid =
                TextUtils.isEmpty(trid) ? TrIdProvider.getDefaultTrId() : trid;
        this.initiatorInfo.initiatorName = "Acme-" + MeizuPayApp.getResString(R.string.app_name);

        this.initiatorUserInfo = new InitiatorUserInfo();
        this.initiatorUserInfo.hashAlgorithm = "01";
        // The uid is followed by the phone number with no separator; a null phone number is
        // concatenated as the text "null".
        this.initiatorUserInfo.userInfoHash = sm3Hash(FlymeEnviroment.getInstance().getUid() + UnionUserState.userPhoneNo);

        // For trid "T1", the result is "T1", then 14 timestamp digits, then six random digits, so
        // the length is always the trid length plus 20.
        this.msgID = this.initiatorInfo.initiatorTrid +
                DateUtils.format(new Date(), "yyyyMMddHHmmss") +
                randomDigits(6);

        // isSuccess returns true for a freshly built request until respCode is replaced.
        this.respCode = "00";
        this.respMsg = "success";
    }

    // SM3 digest of the UTF-8 bytes of userInfo, as lower-case hex.
    private String sm3Hash(String userInfo) {
        byte[] in = userInfo.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        // SM3 yields 32 bytes, so the hex string is 64 characters.
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    public boolean isSuccess() {
        // Only "00" counts as success; a null respCode gives false.
        return "00".equals(this.respCode);
    }

    private static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each step appends one digit from 0 to 9, so the result has exactly length characters
            // and may start with zero; a length of 0 gives an empty string.
            sb.append(new Random().nextInt(10));
        }
        return sb.toString();
    }
}
