/*
 * Builds and maintains the app's list of payment cards on top of the card content provider. Card
 * rows are filtered by type and merged with pay accounts from PayAccountDao. The list is then
 * ordered with the quick-pay card first, the default card next and the rest after. Finally it
 * passes through removeVirtualCards, which can also delete rows and move the quick-pay and default
 * roles. Other helpers delete cards by type, find cards by AID, sync bus card details from a
 * server app list and compare two card lists.
 */
package com.meizu.mznfcpay.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.alipaycode.model.AlibusCardItem;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.entrancecard.settings.EntranceCardSettings;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.QuickPayManager;
import com.mzpay.log.MzPayLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardStore {
    /**
     * Gathers cards of the given types. With a null or empty argument there is no type filter and
     * both account kinds are merged; otherwise an account kind is merged only when a matching type
     * is requested.
     */
    public static ArrayList<BaseCardItem> getCardsByTypes(int... cardTypes) {
        ContentResolver resolver;
        ArrayList<BaseCardItem> cardsList = new ArrayList<>();
        boolean isAlibus = true;
        boolean isAlipay = true;
        String where = null;
        if (cardTypes != null && cardTypes.length > 0) {
            String where2 = "card_type in (";
            isAlibus = false;
            isAlipay = false;
            int i = 0;
            // Builds the IN clause one type at a time. For example, types {1, 0, 4} give
            // "card_type in (1,0,4)" and leave both account flags false, because none of them is
            // 31, 32, 6, 3, 42, 41 or 5.
            while (true) {
                String where3 = where2;
                if (i >= cardTypes.length) {
                    break;
                }
                int cardType = cardTypes[i];
                if (i != 0) {
                    where3 = where3 + ",";
                }
                where2 = where3 + String.valueOf(cardType);
                if (cardType == 31 || cardType == 32 || cardType == 6) {
                    isAlibus = true;
                } else if (cardType == 3 || cardType == 42 || cardType == 41 || cardType == 5) {
                    isAlipay = true;
                }
                i++;
            }
            where = where2 + ")";
        }
        MzPayLog.logTagged("CardStore", "getCardsByType() where: " + where);
        resolver = MeizuPayApp.getInstance().getContentResolver();
        BaseCardItem quickItem = null;
        BaseCardItem defaultItem = null;
        Cursor cursor = null;
        try {
            try {
                // Rows marked in defalut_card come first, oldest insert first, so the first
                // default row seen is the one that is kept aside.
                cursor = resolver.query(Provider.cardUri, CardRowMapper.columns, where, null, "defalut_card DESC , insert_time ASC", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        BaseCardItem item = CardRowMapper.readCard(cursor);
                        // The first quick-pay card is held back even if it is also the default, so
                        // that card never fills defaultItem. Later quick-pay cards fall through to
                        // the default check or to the list. Duplicates are detected with equals
                        // and are dropped with a warning.
                        if (quickItem == null && item.isQuickPayCard()) {
                            quickItem = item;
                        } else if (defaultItem == null && item.isDefaultCard()) {
                            defaultItem = item;
                        } else if (!cardsList.contains(item)) {
                            cardsList.add(item);
                        } else {
                            MzPayLog.warn("!! Duplicate item " + item);
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed on the normal path, after an SQLiteException, and in the
                // outer handler for any other throwable, which then rethrows it.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable th2) {
            if (cursor != null) {
                cursor.close();
            }
            throw th2;
        }
        if (isAlibus || isAlipay) {
            // Account items are appended without the duplicate or default checks used for card
            // rows; only the first quick-pay account can take the quick-pay slot, and only if no
            // card row already took it.
            List<PayAccountInfo> infos = new PayAccountDao(MeizuPayApp.getInstance()).getAllAccounts();
            for (PayAccountInfo info : infos) {
                BaseCardItem accountItem = null;
                switch (info.getAccountType()) {
                    case ALIPAY:
                        if (isAlipay) {
                            accountItem = new AliCardItem(info);
                            break;
                        } else {
                            break;
                        }
                    case ALIBUS:
                        if (isAlibus) {
                            accountItem = new AlibusCardItem(info);
                            break;
                        } else {
                            break;
                        }
                }
                if (accountItem != null) {
                    if (quickItem == null && accountItem.isQuickPayCard()) {
                        quickItem = accountItem;
                    } else {
                        cardsList.add(accountItem);
                    }
                }
            }
        }
        // Quick-pay card comes first, then the default card, then the rest.
        if (defaultItem != null) {
            // Both insert at index 0, so adding the default before the quick-pay card is what
            // leaves the quick-pay card ahead of it.
            cardsList.add(0, defaultItem);
        }
        if (quickItem != null) {
            cardsList.add(0, quickItem);
        }
        QuickPayManager.refresh();
        // The returned list may be shorter than the one built here, because removeVirtualCards
        // drops entrance cards when they are unsupported.
        return removeVirtualCards(cardsList);
    }

    public static ArrayList<BaseCardItem> getAllCards() {
        // Types 1, 0 and 4 set neither account flag, so this list holds card rows only and no pay
        // accounts.
        return getCardsByTypes(1, 0, 4);
    }

    /**
     * Uses the same IN clause as getCardsByTypes. With no types, the selection is null and no type
     * filter is applied. It returns the provider's delete count, or -1 if the delete throws.
     */
    public static int deleteCardsByTypes(int... cardTypes) {
        String where = null;
        if (cardTypes != null && cardTypes.length > 0) {
            String where2 = "card_type in (";
            for (int i = 0; i < cardTypes.length; i++) {
                int cardType = cardTypes[i];
                if (i != 0) {
                    where2 = where2 + ",";
                }
                where2 = where2 + String.valueOf(cardType);
            }
            where = where2 + ")";
        }
        ContentResolver resolver = MeizuPayApp.getInstance().getContentResolver();
        int ret = -1;
        try {
            ret = resolver.delete(Provider.cardUri, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MzPayLog.logTagged("CardStore", "deleteCardByType() where: " + where + " ret: " + ret);
        return ret;
    }

    public static boolean hasEntranceCard(String cardUID) {
        // Returns false when the mock SE setting is on or the UID is empty. The lookup goes
        // through getCardsByTypes, so while entrance cards are unsupported they are removed there
        // and this returns false.
        if (!EntranceCardSettings.isMockSeEnabled() && !TextUtils.isEmpty(cardUID)) {
            ArrayList<BaseCardItem> items = getCardsByTypes(4);
            if (items != null) {
                if (items.isEmpty()) {
                    return false;
                }
                for (BaseCardItem item : items) {
                    if ((item instanceof EntranceCardItem) && TextUtils.equals(((EntranceCardItem) item).getCardUID(), cardUID)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Only types 0 through 3 are accepted; every other value, including the entrance type 4 used
     * above, returns false.
     */
    public static boolean isValidCardType(int cardType) {
        switch (cardType) {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the first matching row, or null when the AID is empty, nothing matches or the query
     * throws.
     */
    public static BaseCardItem getCardByAid(String aid) {
        BaseCardItem item = null;
        if (!TextUtils.isEmpty(aid)) {
            Cursor cursor = null;
            try {
                try {
                    cursor = CardRowMapper.queryByAid(MeizuPayApp.getInstance(), aid);
                    if (cursor != null && cursor.moveToFirst()) {
                        item = CardRowMapper.readCard(cursor);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return item;
    }

    /**
     * The first item whose AID matches is cast to BusCardItem, so the list must hold only bus
     * cards at matching AIDs or the cast throws ClassCastException.
     */
    private static BusCardItem findBusCardByAid(ArrayList<BaseCardItem> localBusCardItems, String aid) {
        if (localBusCardItems != null && aid != null) {
            Iterator<BaseCardItem> it = localBusCardItems.iterator();
            while (it.hasNext()) {
                BaseCardItem item = it.next();
                if (item != null && TextUtils.equals(item.getCardAid(), aid)) {
                    return (BusCardItem) item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * For each server app whose instanceId equals a local bus card AID, checkBusCardInfoChange
     * returns a non-empty reason only when details differ. Only then is the item updated in memory
     * and written back by AID through a new CardDaoImpl.
     */
    public static void updateBusCardInfo(Context context, List<GetAppListModel.App> appsList) {
        if (appsList != null && context != null && !appsList.isEmpty()) {
            ArrayList<BaseCardItem> localBusCardItems = getCardsByTypes(1);
            if (localBusCardItems != null) {
                for (GetAppListModel.App app : appsList) {
                    if (app != null) {
                        BusCardItem localItem = findBusCardByAid(localBusCardItems, app.instanceId);
                        if (localItem != null) {
                            String reason = localItem.checkBusCardInfoChange(app);
                            if (!TextUtils.isEmpty(reason)) {
                                MzPayLog.log("updateBusCardInfo() for " + app.instanceId + " because " + reason + " change!");
                                localItem.updateBusInfo(app);
                                CardDaoImpl cardDao = new CardDaoImpl(context);
                                cardDao.updateCardByAid(localItem.getCardAid(), localItem.toContentValues());
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean isSameCardList(ArrayList<BaseCardItem> source, ArrayList<BaseCardItem> target) {
        // Returns false when either list is null, the source is empty or the sizes differ.
        // Otherwise it checks only that every source item is contained in the target. For example,
        // source [a, a] and target [a, b] count as the same.
        if (source != null && target != null && !source.isEmpty() && source.size() == target.size()) {
            boolean same = true;
            Iterator<BaseCardItem> it = source.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                BaseCardItem item = it.next();
                if (!target.contains(item)) {
                    same = false;
                    break;
                }
            }
            return same;
        }
        return false;
    }

    // Entrance cards are dropped and deleted from the store while entrance cards are unsupported;
    // their quick-pay and default roles pass to the first fitting remaining card.
    public static ArrayList<BaseCardItem> removeVirtualCards(ArrayList<BaseCardItem> cardItems) {
        ArrayList<BaseCardItem> availableList = new ArrayList<>();
        ArrayList<BaseCardItem> virtualCards = new ArrayList<>();
        boolean originHasDefaultCard = false;
        boolean originHasQuickPayCard = false;
        boolean virtualHasDefaultCard = false;
        boolean virtualHasQuickPayCard = false;
        BaseCardItem firstOriginCard = null;
        BaseCardItem firstOriginDefaultCard = null;
        // Splits the cards into entrance cards, which are removed, and kept cards. Among kept
        // cards it remembers the first card of any kind and the first card that okToSetDefaultCard
        // allows, as replacement candidates.
        for (BaseCardItem item : cardItems) {
            if ((item instanceof EntranceCardItem) && !EntranceCardUtil.isEntranceCardSupported()) {
                if (!virtualHasDefaultCard && item.isDefaultCard()) {
                    virtualHasDefaultCard = true;
                }
                if (!virtualHasQuickPayCard && item.isQuickPayCard()) {
                    virtualHasQuickPayCard = true;
                }
                virtualCards.add(item);
            } else {
                if (item.okToSetDefaultCard()) {
                    if (firstOriginDefaultCard == null) {
                        firstOriginDefaultCard = item;
                    }
                    if (!originHasDefaultCard && item.isDefaultCard()) {
                        originHasDefaultCard = true;
                    }
                }
                if (firstOriginCard == null) {
                    firstOriginCard = item;
                }
                if (!originHasQuickPayCard && item.isQuickPayCard()) {
                    originHasQuickPayCard = true;
                }
                availableList.add(item);
            }
        }
        // A replacement candidate is discarded when a kept card already holds that role, so an
        // existing quick-pay or default card is not overridden.
        if (originHasQuickPayCard) {
            firstOriginCard = null;
        }
        if (originHasDefaultCard) {
            firstOriginDefaultCard = null;
        }
        if (!virtualCards.isEmpty()) {
            // The quick-pay setting is cleared even when no kept card exists to take it over. The
            // candidate is cast to QuickPayCardProvider, so the first kept card must implement it.
            if (virtualHasQuickPayCard) {
                QuickPayManager.clear();
                if (firstOriginCard != null) {
                    QuickPayManager.setQuickPayCard((QuickPayManager.QuickPayCardProvider) firstOriginCard);
                }
            }
            if (virtualHasDefaultCard && firstOriginDefaultCard != null) {
                DefaultCardManager.getInstance().setDefaultCardFromItem(firstOriginDefaultCard);
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Iterator<BaseCardItem> it = virtualCards.iterator();
            while (it.hasNext()) {
                BaseCardItem item2 = it.next();
                // Each removed card is deleted by matching virtual_card_ref_id against its AID.
                // All deletes go to the provider in one batch.
                operations.add(ContentProviderOperation.newDelete(Provider.cardUri).withSelection("virtual_card_ref_id = ?", new String[]{String.valueOf(item2.getCardAid())}).build());
            }
            try {
                // A failed batch is only logged; the filtered list is still returned.
                MeizuPayApp.getInstance().getContentResolver().applyBatch("com.meizu.mznfcpay.card", operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return availableList;
    }
}
