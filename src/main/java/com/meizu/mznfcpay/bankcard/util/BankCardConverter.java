/*
 * Turns a server record of an opened bank card into a BankCardItem, unpacking a bit-packed status
 * number into card status, activation state and lock flag. isCardChanged checks two items for
 * differences in icon URLs and those three status fields. maskCardNumber keeps only the last four
 * digits and formats them with a string resource.
 */
package com.meizu.mznfcpay.bankcard.util;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.OpenedBankListModel;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.model.BaseCardItem;

public class BankCardConverter {
    /**
     * Returns null for null input. cardInfo.applyTime must hold numeric text, because
     * Long.parseLong below is not wrapped in a try block the way the status parse is.
     */
    public static BankCardItem convertToCardItem(OpenedBankListModel.OpenedBankInfo cardInfo) {
        if (cardInfo == null) {
            return null;
        }

        BankCardItem item = new BankCardItem();
        item.setSpId(2);
        item.setVirtualCardRefId(cardInfo.virtualCardRefId);
        item.setCardAid(cardInfo.aid);
        item.setCardName(cardInfo.displayName);
        item.setCardType(Integer.parseInt("0"));
        item.setCardNumber(cardInfo.lastDigits);
        item.setCardNumberMd5(cardInfo.panAlias);
        // If the status text cannot be parsed, the value stays 0, which unpacks to unlocked, not
        // activated, and card status 7 (the default branch, which also logs a warning).
        int status = 0x00;
        try {
            status = Integer.valueOf(cardInfo.status);
            Logger.tag("BankCardUtils").debug("Bank card status, aid:" + cardInfo.virtualCardRefId + "/" + Integer.toBinaryString(status));
        } catch (Exception e) {
            Logger.tag("BankCardUtils").error("Parse card status fail:" + cardInfo.status);
        }
        // The array holds index 0 = card status, 1 = activate status and 2 = lock flag, in that
        // order.
        int[] cardStatus = parseStatusBits(status);

        item.setCardStatus(cardStatus[0]);
        item.setActivateStatus(cardStatus[1]);
        item.setLock(cardStatus[2] == 1);

        item.setCardIconUrl(cardInfo.cardArt);

        String mzCardIconUrl = cardInfo.imgPath;
        // A null or empty imgPath falls back to defaultImg.
        item.setMzCardIconUrl(TextUtils.isEmpty(mzCardIconUrl) ? cardInfo.defaultImg : mzCardIconUrl);

        // The debit number is chosen only when cardType equals "DEBIT" exactly, with case counted.
        // Any other value, including null, selects the credit number.
        item.setServiceNumber(CARD_TYPE_DEBIT.equals(cardInfo.cardType) ? cardInfo.debitCallCenterNumber : cardInfo.creditCallCenterNumber);
        item.setInsertedTime(Long.parseLong(cardInfo.applyTime));
        item.setEcardNumber(cardInfo.virtualCardNum);
        item.setDefaultCard(false);
        return item;
    }

    //status stored by each bit:
    //bit 0 (right most) is the lock status, 1 means locked.
    //bit 1 is the activate status.
    //bits 2 to 5 are the token lifecycle status.
    private static int[] parseStatusBits(int status) {
        // Worked example: status 14 (0b001110) has bit 0 = 0, so it is unlocked and result[2] = 0.
        // Bit 1 = 1, so result[1] = 2. (14 & 0b111100) >> 2 = 3, so result[0] = 1.
        int[] result = new int[3];
        //lock status bit:0th bit
        int lockStatusBit = status & 0b00000001;
        boolean isLocked = lockStatusBit == 0b00000001;
        result[2] = isLocked ? 1 : 0;
        //activate status bit:1st bit
        int activateStatusBit = (status & 0b00000010) >> 1;
        boolean isToken = activateStatusBit == 0b00000001;
        result[1] = isToken ? 2 : 0;
        //cardlifecyclestatus bits:2nd to 5th
        int cardLifeCycleStatusBits = (status & 0b00111100) >> 2;
        // Lifecycle values 1 and 2 map to 3, value 3 maps to 1, 4 and 5 map to 6, and 6 or any
        // other value maps to 7.
        switch (cardLifeCycleStatusBits) {
            case 0b0001:
            case 0b0010:
                result[0] = 3;
                break;
            case 0b0011:
                result[0] = 1;
                break;
            case 0b0100:
            case 0b0101:
                result[0] = 6;
                break;
            case 0b0110:
                result[0] = 7;
                break;
            default:
                result[0] = 7;
                Logger.tag("BankCardUtils").warn("Unknown card status:" + cardLifeCycleStatusBits + "/" + status);
        }

        return result;
    }

    /**
     * Both arguments must be non-null. Name, number and the other fields are not compared, so
     * changes to them alone return false.
     */
    public static boolean isCardChanged(BaseCardItem oldCard, BaseCardItem newCard) {
        return !isSameOptionalString(oldCard.getCardIconUrl(), newCard.getCardIconUrl()) ||
                !isSameOptionalString(oldCard.getMzCardIconUrl(), newCard.getMzCardIconUrl()) ||
                (oldCard.getCardStatus() != newCard.getCardStatus()) ||
                (oldCard.getActivateStatus() != newCard.getActivateStatus()) ||
                (oldCard.isLock() != newCard.isLock());
    }

    /**
     * Null and empty strings count as the same value, so a URL going from null to "" is not a
     * change.
     */
    private static boolean isSameOptionalString(String url1, String url2) {
        return (TextUtils.isEmpty(url1) && TextUtils.isEmpty(url2)) ||
                (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2) &&
                        url1.equals(url2));
    }

    private static final String CARD_TYPE_DEBIT = "DEBIT";

    /**
     * A null context or an empty number returns the number unchanged. A number longer than four
     * characters is cut to its last four, so "6222021234" becomes "1234"; four characters or fewer
     * are formatted as they are.
     */
    public static String maskCardNumber(Context context, String cardNumber) {
        if (context == null || TextUtils.isEmpty(cardNumber)) {
            return cardNumber;
        }
        int length = cardNumber.length();
        if (length > 4) {
            cardNumber = cardNumber.substring(length - 4);
        }
        return context.getString(R.string.bank_card_number_display, cardNumber);
    }
}
