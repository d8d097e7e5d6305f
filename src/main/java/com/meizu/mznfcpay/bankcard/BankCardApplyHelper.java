/*
 * Applies for a bank card through the wallet service and records the outcome in the local card
 * store, preferences and stats. The caller first hands over the request bundle with setParams,
 * then calls startApplyCard, which keeps the card info and sends the request with the provider's
 * encrypted transaction elements and the token. The service answers through one callback whose
 * callbackType picks the stage. Type 9 fills and saves the provider's BankCardItem and reports to
 * the ApplyCallback. Type 26 marks the card opened, stores its AID and number hash, and may make
 * it the default card. Both stages work on the same item from cardItemProvider.
 */
package com.meizu.mznfcpay.bankcard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.util.BankCardEventHandler;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.CardInfoHolder;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.CardNumberHasher;
import com.meizu.mznfcpay.util.DefaultCardUtils;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.QuickPayManager;

import java.util.concurrent.ExecutionException;

public class BankCardApplyHelper {

    /**
     * Supplies the raw card number, encrypts the transaction elements, and returns the
     * BankCardItem that both result stages fill in and save.
     */
    public interface CardItemProvider {
        String getCardNumber();

        Parcelable[] encryptTransElements(Parcelable[] transElements);

        BankCardItem getCardItem();
    }

    /**
     * Receives only the outcome of the type 9 apply stage; the type 26 open-card stage reports
     * nothing here.
     */
    public interface ApplyCallback {
        void onApplySuccess();

        void onCardExists();

        void onApplyError(int errCode);
    }

    /**
     * Set from "virtualCardAliasPan" in handleApplyResult; the progress log and the duplicate
     * check read it.
     */
    private String virtualCardRefId;

    private Context context;

    private LoadingDialogHelper activityHelper;

    /**
     * Stays null until setParams is called, and applyCardWithToken dereferences it, so setParams
     * must come first; the same bundle is then changed in place.
     */
    private Bundle applyParams = null;

    /**
     * Stored by startApplyCard and read only in the open-card stage, for the card number hash.
     */
    private CardInfoHolder cardInfo;
    private CardItemProvider cardItemProvider;

    /**
     * Progress from the service is only logged, tagged with the current virtual card ref id.
     */
    private IProgressCallback progressCallback = new IProgressCallback() {
        @Override
        public void onProgress(int progress) {
            Log.d("nfc_pay_log", "BankCardInfoInputHelper onProgress for applyCard progress = "
                    + progress + ", mVirtualCardRefId = " + virtualCardRefId);
        }
    };

    public BankCardApplyHelper(Activity activity, CardItemProvider provider) {
        this.context = activity.getApplicationContext();
        this.activityHelper = new LoadingDialogHelper(activity);
        this.cardItemProvider = provider;
    }

    public void startApplyCard(String flymeToken, CardInfoHolder cardInfoHolder, final ApplyCallback callback) {
        this.cardInfo = cardInfoHolder;
        applyCardWithToken(flymeToken, callback);
    }

    public void setParams(Bundle params) {
        this.applyParams = params;
    }

    /**
     * The transaction elements are swapped for the provider's encrypted form inside the same
     * bundle, so the service never receives the plain ones; the token is logged only as "***" or
     * "null".
     */
    private void applyCardWithToken(final String flymeToken, final ApplyCallback callback) {
        Logger.info("BankCardInfoInputHelper startReallyApplyCard flymeToken = " + (flymeToken == null ? "null" : "***"));
        Parcelable[] transElements = applyParams.getParcelableArray("appTransElements");
        applyParams.putParcelableArray("appTransElements",
                cardItemProvider.encryptTransElements(transElements));
        applyParams.putString("flymeID", flymeToken);
        try {
            ICardWalletService cardWalletService = WalletServiceHelper.getService();
            if (cardWalletService != null) {
                cardWalletService.applyCard(new ICardWalletCallback() {

                    @Override
                    public void onResult(Bundle args) {
                        // callbackType routes the reply: 9 goes to handleApplyResult and counts as
                        // an apply success, 26 goes to handleOpenCardResult, and any other type is
                        // ignored.
                        if (args.getInt("callbackType") == 9) {
                            handleApplyResult(args, callback);
                            StatsTracker.getInstance().trackBankApplyCard(true);
                        } else if (args.getInt("callbackType") == 26) {
                            handleOpenCardResult(args);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        // The stage is encoded in errCode; both stages set activate status 3 for
                        // the provider's card, but only the apply stage (9) passes the real code
                        // to the callback.
                        if (Constants.getCallBackType(errCode) == 9) {
                            Logger.error("applyCard error : errorCode = " + Constants.getRealErrCode(errCode) + " , errorDesc = " + errDesc);
                            BankCardDao.updateActivateStatus(context,
                                    cardItemProvider.getCardItem().getVirtualCardRefId(), 3);
                            callback.onApplyError(Constants.getRealErrCode(errCode));
                            StatsTracker.getInstance().trackBankApplyCard(false);
                        } else if (Constants.getCallBackType(errCode) == 26) {
                            Logger.error("applyCard error in open card");
                            BankCardDao.updateActivateStatus(context,
                                    cardItemProvider.getCardItem().getVirtualCardRefId(), 3);
                            StatsTracker.getInstance().trackBankPersonalized(false);
                        }
                    }
                }, progressCallback, applyParams);
            } else {
                // With no service, nothing reaches the callback, so the caller gets no result for
                // this attempt.
                Logger.info("BankCardInfoInputHelper startReallyApplyCard is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the applet details from the "result" bundle and logs them, then uses
     * "virtualCardAliasPan" as the card's ref id. If the store already holds that id, it reports
     * onCardExists and returns without saving anything. Otherwise it completes the provider's
     * item, saves it, preloads its icon, reports success and records the issuer and card type per
     * ref id.
     */
    private void handleApplyResult(Bundle args, final ApplyCallback callback) {
        Bundle cardDetail = args.getBundle("result");

        StringBuilder buf = new StringBuilder("Applets' name: \n ");
        buf.append("cardType = " + cardDetail.getString("bankCardType") + " \n");
        buf.append(cardDetail.getString("appletName") + " \n");
        buf.append(cardDetail.getString("virtualCardNumber") + " \n");
        buf.append(cardDetail.getString("cardLastDigits") + " \n");
        buf.append(cardDetail.getString("serviceTcUrl") + "\n");

        buf.append("KEY_CARD_NAME : " + cardDetail.getString("appletName") + "\n");

        buf.append("KEY_SERVICE_PHONE_NO : " + cardDetail.getString("servicePhoneNo") + "\n");

        buf.append(cardDetail.getString("appletLogo") + "\n");
        buf.append(cardDetail.getString("appletIcon") + "\n");
        buf.append("mz_icon: " + cardDetail.getString("appletMzIcon") + "\n");
        buf.append(cardDetail.getString("virtualCardAliasPan"));
        Logger.debug("applyCard result cardDetail = " + buf);
        virtualCardRefId = cardDetail.getString("virtualCardAliasPan");

        // The duplicate check runs before any field of the item changes, so a card that already
        // exists leaves the provider's item untouched.
        if (BankCardDao.isCardExists(MeizuPayApp.getAppContext(), virtualCardRefId)) {
            callback.onCardExists();
            return;
        }

        BankCardItem cardItem = cardItemProvider.getCardItem();
        // Status values here (activate 0, card 2) are what the open-card stage later moves on
        // from, setting card status 1.
        cardItem.setActivateStatus(0);
        cardItem.setCardStatus(2);
        cardItem.setCardName(cardDetail.getString("appletName"));
        // Only an encoded form and a hash of the number are kept on the item, never the raw
        // number.
        cardItem.setCardNumber(MapEncoder.encodeCardNumber(cardItemProvider.getCardNumber()));
        cardItem.setCardNumberMd5(CardNumberHasher.hash(cardItemProvider.getCardNumber(), null));
        cardItem.setSpId(cardDetail.getInt("appletSpTsmOwner"));
        cardItem.setServiceNumber(cardDetail.getString("servicePhoneNo"));

        // bankCard特有字段
        cardItem.setEcardNumber(cardDetail.getString("virtualCardNumber"));
        cardItem.setVirtualCardRefId(cardDetail.getString("virtualCardAliasPan"));
        cardItem.setDefaultCard(false);

        cardItem.setCardIconUrl(cardDetail.getString("appletIcon"));
        String icon = cardDetail.getString("appletMzIcon");
        // 如果mz_icon是空的，那么取默认的icon
        if (TextUtils.isEmpty(icon)) {
            // Example: appletMzIcon null or "" falls back to appletMzDefaultIcon, which may itself
            // be null.
            icon = cardDetail.getString("appletMzDefaultIcon");
        }
        cardItem.setMzCardIconUrl(icon);

        // Saves whatever getCardItem returns now, which is the object filled above when the
        // provider returns the same instance each time.
        BankCardDao.saveCard(cardItemProvider.getCardItem());

        // 预加载卡片图标
        try {
            // get() blocks the calling thread until the thumbnail-sized bitmap is loaded; a failed
            // load is only printed, and success is still reported below.
            Glide.with(MeizuPayApp.getAppContext())
                    .asBitmap()
                    .load(MapEncoder.chooseIconUrl(cardItem.getCardIconUrl(), cardItem.getMzCardIconUrl()))
                    .submit(context.getResources().getDimensionPixelSize(R.dimen.card_thumbnail_width),
                            context.getResources().getDimensionPixelSize(R.dimen.card_thumbnail_height))
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // The listener is told about success before the issuer name and card type are written to
        // preferences.
        callback.onApplySuccess();

        // Defaults of "" mean a reply without an alias or issuer skips the preference writes below
        // instead of storing nulls.
        String cardId = cardDetail.getString("virtualCardAliasPan", "");
        String bankName = cardDetail.getString("issuerName", "");
        StatsTracker.getInstance().trackBankOpenCardStart(bankName);
        if (!TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(bankName)) {
            AppPrefs.setIssuerName(MeizuPayApp.getAppContext(), cardId, bankName);
        }

        // 记录银行卡的借贷类型
        String cardType = cardDetail.getString("bankCardType", "");
        // Example: "debit" or "DEBIT" gives 1; "CREDIT", "" or any other value gives 2.
        int loanType = "DEBIT".equalsIgnoreCase(cardType) ? 1 : 2;

        if (!TextUtils.isEmpty(cardId)) {
            AppPrefs.setBankCardType(MeizuPayApp.getAppContext(), cardId, loanType);
        }

        // log to logbook
        Logger.get("BankCardInfoInputHelper").debug("Apply bank card: bank card type:[" + cardType + "]");
        Logger.get("BankCardInfoInputHelper").debug("Apply bank card:" + cardId + "/issuer:[" + bankName + "]");

    }

    /**
     * Marks the card opened (status 1), takes its AID from "appletID" and writes both to the store
     * under the ref id set in the apply stage. It then registers the alias with
     * BankCardEventHandler and saves the number hash from cardInfo under the AID, which needs
     * startApplyCard to have stored cardInfo.
     */
    private void handleOpenCardResult(Bundle args) {
        Logger.info("open card success");
        Bundle cardDetail = args.getBundle("result");

        BankCardItem cardItem = cardItemProvider.getCardItem();
        cardItem.setCardStatus(1);
        cardItem.setCardAid(cardDetail.getString("appletID"));

        BankCardDao.updateCardStatus(MeizuPayApp.getAppContext(), cardItem.getVirtualCardRefId(),
                cardItem.getCardAid(), cardItem.getCardStatus());
        Logger.get("BankCardInfoInputHelper").debug("on open success.Virtual id:"
                + cardDetail.getString("virtualCardAliasPan"));
        BankCardEventHandler.getInstance().addCardId(cardDetail.getString("virtualCardAliasPan"), 0);
        AppPrefs.saveCardNumberMd5(context, cardDetail.getString("appletID"), cardInfo.getCardNumberMd5());

        setDefaultCardIfActive();

        StatsTracker.getInstance().trackBankPersonalized(true);

        // The issuer name comes back from preferences written in handleApplyResult, so it is
        // missing when the apply reply had no issuer or alias.
        String issuerName = AppPrefs.getIssuerName(MeizuPayApp.getAppContext(), cardItemProvider.getCardItem().getVirtualCardRefId());
        Logger.get("BankCardInfoInputHelper").debug("On open bank card:" + cardItemProvider.getCardItem().getVirtualCardRefId() + "/issuer:[" + issuerName + "]");
        StatsTracker.getInstance().trackBankOpenCardSuccess(issuerName);
    }

    /**
     * Acts only when the item's activate status is 2 at this point; it updates quick pay with the
     * AID and asks DefaultCardUtils to make the card default, logging a failure without retrying.
     */
    private void setDefaultCardIfActive() {
        if (cardItemProvider.getCardItem() != null) {
            if (cardItemProvider.getCardItem().getActivateStatus() == 2) {
                String aid = cardItemProvider.getCardItem().getCardAid();
                QuickPayManager.updateDefaultCard(aid);
                DefaultCardUtils.setAsDefaultCardIfNeeded(aid, cardItemProvider.getCardItem().getCardType(), new DefaultCardUtils.SetCardCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {
                        Logger.get("BankCardInfoInputHelper").error(
                                "set as default card error after open bank card success");
                    }
                });
            }
        }
    }
}
