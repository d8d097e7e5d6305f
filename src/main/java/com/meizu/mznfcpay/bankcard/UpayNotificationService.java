/*
 * Handles union pay callbacks delivered as intents on the IntentService worker thread.
 * onHandleIntent rejects any intent whose TSM owner is not 2 or whose callback type is not one of
 * four codes. It then parses the "result" extra, given either as a Parcelable array of Bundles or
 * as JSON, into transaction or message models. Each transaction is matched to a stored card, first
 * by a QR token id in the card's extra data and then by virtual card reference id, and turned into
 * a TradeItem. That item either updates an existing trade's status or is inserted, and
 * push-delivered consumption trades also post a ConsumeResultEvent.
 */
package com.meizu.mznfcpay.bankcard;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.JsonUtil;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.event.ConsumeResultEvent;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.util.ActionDispatcher;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.db.cardloader.CardRowMapper;

import com.meizu.mznfcpay.receiver.ConsumeReceiver.ConsumeInfo;

import tradecheck.TradeChecker;

import com.meizu.mznfcpay.trade.dao.TradeDao;

import applog.AppLogger;

import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.CardDao;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.util.MapEncoder;

import java.util.Date;

public class UpayNotificationService extends IntentService {

    public TradeDao tradeStore;
    public CardDao cardStore;

    @Keep
    public static class TransactionModel {
        private String transactionIdentifier;
        private String orderNo;
        private String tokenType;
        private String transactionType;
        private String tokenId;
        private String transactionDate;
        private String currencyCode;
        private String merchantName;
        private String amount;
        private MessageModel[] messageDetails;

        /**
         * Each element must be a Bundle, or the cast throws ClassCastException. A null array
         * yields an empty array, so callers can loop without a null check.
         */
        public static TransactionModel[] parse(Parcelable[] parcelables) {
            if (parcelables == null) {
                return new TransactionModel[0];
            }
            TransactionModel[] models = new TransactionModel[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                Bundle bundle = (Bundle) parcelables[i];
                TransactionModel model = new TransactionModel();
                model.transactionIdentifier = bundle.getString("transaction_identifier");
                model.orderNo = bundle.getString("orderNo");
                model.tokenType = bundle.getString("transaction_token_tp");
                model.transactionType = bundle.getString("transaction_type");
                model.tokenId = bundle.getString("virtualCardAliasPan");
                model.transactionDate = bundle.getString("transaction_time");
                model.currencyCode = bundle.getString("transaction_currency_code");
                model.merchantName = bundle.getString("transaction_merchant_name");
                model.amount = bundle.getString("transaction_amount");
                // A missing nested key gives null here, which MessageModel.parse turns into an
                // empty array.
                Parcelable[] detailParcelables = bundle.getParcelableArray("transaction_message");
                model.messageDetails = MessageModel.parse(detailParcelables);
                models[i] = model;
            }
            return models;
        }

        /**
         * JSON keys map to the Java field names such as transactionIdentifier and orderNo, not to
         * the Bundle keys used above. A null or empty string yields an empty array.
         */
        public static TransactionModel[] parse(String json) {
            if (json == null || "".equals(json)) {
                return new TransactionModel[0];
            }
            return JsonUtil.fromJsonClass(json, TransactionModel[].class);
        }

        private TransactionModel() {
        }

        /**
         * Example: contents "A" and "B" build ",A,B", and substring(1) drops the leading comma to
         * return "A,B".
         */
        public String getContents() {
            if (messageDetails == null || messageDetails.length == 0) {
                return "";
            }
            StringBuffer buff = new StringBuffer();
            for (MessageModel model : messageDetails) {
                buff.append(",").append(model.content);
            }
            return buff.substring(1);
        }
    }

    @Keep
    public static class MessageModel {
        private String messageIdentifier;
        private String tokenType;
        private String tokenId;
        private String messageDate;
        private String expirationDate;
        private String content;

        /**
         * Uses the same Bundle keys as the transaction parse for its shared fields. A null array
         * yields an empty array.
         */
        public static MessageModel[] parse(Parcelable[] parcelables) {
            if (parcelables == null) {
                return new MessageModel[0];
            }
            MessageModel[] models = new MessageModel[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                Bundle bundle = (Bundle) parcelables[i];
                MessageModel model = new MessageModel();
                model.messageIdentifier = bundle.getString("transaction_identifier");
                model.tokenType = bundle.getString("transaction_token_tp");
                model.tokenId = bundle.getString("virtualCardAliasPan");
                model.messageDate = bundle.getString("transaction_time");
                model.expirationDate = bundle.getString("transaction_expire_time");
                model.content = bundle.getString("transaction_content");
                models[i] = model;
            }
            return models;
        }

        public static MessageModel[] parse(String json) {
            if (json == null || "".equals(json)) {
                return new MessageModel[0];
            }
            return JsonUtil.fromJsonClass(json, MessageModel[].class);
        }

        private MessageModel() {
        }
    }

    /**
     * Null extras are replaced with an empty Bundle. Such an intent is then rejected in
     * onHandleIntent, because appletSpTsmOwner defaults to -1.
     */
    public static void launch(Context context, Bundle extras) {
        Intent intent = new Intent(context, UpayNotificationService.class);
        if (extras == null) {
            extras = new Bundle();
        }
        MeizuPayApp.startServiceCompat(context, intent.putExtras(extras));
    }

    /**
     * Falls back to the current time when parseToMillis returns 0 or less, so every trade gets a
     * timestamp.
     */
    public final String formatTransactionTime(String time) {
        long timestamp = System.currentTimeMillis();

        long parsed = DateUtils.parseToMillis(time);
        Date date = parsed > 0 ? new Date(parsed) : null;
        if (date != null) {
            timestamp = date.getTime();
        }

        return MapEncoder.formatTimestamp(timestamp);
    }

    public UpayNotificationService() {
        super("UpayNotificationService");
    }


    public final void handleMessageModel(MessageModel messageModel, boolean isPushNotification) {

    }

    public final void handleTransaction(TransactionModel trade, boolean isPushNotification) {

        trade.getContents();
        TradeItem tradeItem = buildTradeItem(trade.tokenId,
                trade.tokenType,
                trade.transactionIdentifier,
                trade.transactionType,
                trade.orderNo,
                trade.transactionDate,
                trade.amount,
                trade.merchantName);
        if (tradeItem == null) {
            return;
        }

        // Example: contents "A" and "B" build "。A。B", and substring(1) drops the first separator
        // to give "A。B".
        if (trade.messageDetails != null && trade.messageDetails.length > 0) {
            String msg = "";
            for (MessageModel messageModel : trade.messageDetails) {
                msg += "。" + messageModel.content;
            }
            tradeItem.setExtMessage(msg.substring(1));
        }

        // A trade is matched on order number and card AID. If one exists, only its type and status
        // ("0000") are updated, so a repeated callback for the same order does not insert a
        // duplicate. New trades are saved with "01".
        TradeItem origin = tradeStore.find(tradeItem.getOrderNo(), null, tradeItem.getCardAid());
        if (origin != null) {
            tradeStore.updateStatus(tradeItem.getOrderNo(), tradeItem.getTradeType(), "0000");
            AppLogger.of("UpayNotificationService").info("update trade: " + tradeItem.toString());
        } else {
            tradeStore.saveTrade(tradeItem, "01");
            AppLogger.of("UpayNotificationService").info("insert trade: " + tradeItem.toString());
        }

        if (isPushNotification) {
            postConsumeResult(tradeItem);
        }
    }

    /**
     * Posts only when TradeChecker classifies the trade as consumption. Card type 41 and the fixed
     * "1000", -1 and "0" arguments are passed unchanged, and the merchant name is read back from
     * the trade's location field.
     */
    public final void postConsumeResult(TradeItem item) {
        if (TradeChecker.isConsumeTrade(item)) {
            ConsumeResultEvent event = new ConsumeResultEvent(new ConsumeInfo(
                    item.getCardAid(),
                    item.getTradeAmount(),
                    "1000",
                    -1,
                    item.getTradeTime(),
                    "0"
            )).setCardType(41);
            event.consumeInfo.merchantName = item.getLocation();
            ConsumeResultEvent.post(event);
        }
    }

    public final String findCardAidByQrToken(String qrTokenId) {
        if (qrTokenId == null) {
            return null;
        }
        // Builds a JSON fragment such as "qrTokenId":"T1" and matches it anywhere in ext_data with
        // LIKE %…%. When several rows match, the first one wins.
        String tokenPan = String.format("\"qrTokenId\":\"%s\"", qrTokenId);
        Cursor cursor = null;
        BaseCardItem item = null;
        try {
            cursor = getContentResolver().query(Provider.cardUri,
                    CardRowMapper.columns,
                    "ext_data LIKE ?",
                    new String[]{"%" + tokenPan + "%"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = CardRowMapper.readCard(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item != null ? item.getCardAid() : null;
    }

    public final String findCardAid(String virtualAlias) {
        // The value passed in is the transaction's virtualCardAliasPan, looked up here as the
        // virtual card reference id.
        BaseCardItem item = BankCardDao.queryByRefId(this, virtualAlias);
        return item == null ? null : item.getCardAid();
    }

    public final TradeItem buildTradeItem(String tokenId,
                                     String tokenType,
                                     String transactionIdentifier,
                                     String transactionType,
                                     String orderNo,
                                     String transactionTime,
                                     String transactionAmount,
                                     String merchantName) {
        // The QR token lookup comes first and the reference id lookup second. A trade matching
        // neither returns null with a warning, and handleTransaction then stores nothing.
        String cardAid = findCardAidByQrToken(tokenId);
        if (cardAid == null) {
            cardAid = findCardAid(tokenId);
        }
        if (cardAid == null) {
            AppLogger.of("UpayNotificationService").warn("No such card: %s", tokenId);
            return null;
        }

        String time = formatTransactionTime(transactionTime);

        // A null or unparseable amount throws inside the try, is logged, and leaves the amount at
        // 0. A parsed value is converted by ActivityUtil.toCents.
        long amount = 0;
        try {
            float amountValue = Float.parseFloat(transactionAmount);
            amount = ActivityUtil.toCents(amountValue);
        } catch (Exception e) {
            AppLogger.of("UpayNotificationService").warn("Unable to parse amount: %s", transactionAmount);
        }

        // An empty or null order number falls back to the transaction identifier, which gives the
        // trade an id for the later lookup in handleTransaction.
        String orderId = TextUtils.isEmpty(orderNo) ? transactionIdentifier : orderNo;
        // The trade type is the token type followed by the transaction type, so "Q" and "01" give
        // "Q01". The status starts as "0000".
        return new TradeItem(time,
                merchantName,
                (int) amount,
                tokenType + transactionType,
                orderId,
                "0000",
                cardAid);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both stores are created once per service instance and shared by every intent it
        // processes.
        cardStore = new BaseCardItemStore(getApplicationContext());
        tradeStore = new TradeDao(getApplicationContext());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        int spTsm = intent.getIntExtra("appletSpTsmOwner", -1);
        int type = intent.getIntExtra("callbackType", -1);

        boolean isPayment = false;
        boolean isParcelArray = false;
        boolean isPushNotification = false;
        // Only owner 2 is handled. A missing extra reads as -1 and is rejected.
        if (spTsm != 2) {
            AppLogger.of("UpayNotificationService").warn("SPTSM ID not match: " + spTsm);
            return;
        }
        // 42、45 为交易消息，43、46 为普通消息；42、43 以 Parcelable 数组传递，45、46 以 JSON 传递
        if (type == 42 || type == 45) {
            isPayment = true;
            isParcelArray = (type == 42);
        } else if (type == 43 || type == 46) {
            isParcelArray = (type == 43);
        } else {
            AppLogger.of("UpayNotificationService").warn("CALLBACK_TYPE not match: " + type);
            return;
        }

        // The flag defaults to false, so without it trades are stored but no consume event is
        // posted.
        isPushNotification = intent.getBooleanExtra("pushNotification", false);
        if (isPayment) {
            TransactionModel[] models;
            if (isParcelArray) {
                models = TransactionModel.parse(intent.getParcelableArrayExtra("result"));
            } else {
                models = TransactionModel.parse(intent.getStringExtra("result"));
            }
            AppLogger.of("UpayNotificationService").debug("Parsed transaction model: " + models.length);
            for (TransactionModel transactionModel : models) {
                handleTransaction(transactionModel, isPushNotification);
            }
        } else {
            MessageModel[] models;
            if (isParcelArray) {
                models = MessageModel.parse(intent.getParcelableArrayExtra("result"));
            } else {
                models = MessageModel.parse(intent.getStringExtra("result"));
            }
            AppLogger.of("UpayNotificationService").debug("Parsed message model: " + models.length);
            for (MessageModel messageModel : models) {
                handleMessageModel(messageModel, isPushNotification);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ActionDispatcher.getInstance().keepForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // Stopping on a foreground-service timeout also ends processing of any intents still
        // queued.
        super.onTimeout(startId, fgsType);
        stopSelf();
    }
}
