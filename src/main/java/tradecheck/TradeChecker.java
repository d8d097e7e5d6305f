package tradecheck;

import com.meizu.mznfcpay.trade.model.TradeItem;

/**
 * Which stored bank-card trades are payments the user made: a successful ("0000") trade that
 * took money from the card. Only those are announced as a consume result.
 */
public class TradeChecker {
    public static boolean isConsumeTrade(TradeItem item) {
        // A null item is false. The status must be exactly "0000", and an amount of 0 or less is
        // not a consume.
        return item != null && "0000".equals(item.getTradeStatus()) && item.getTradeAmount() > 0;
    }
}
