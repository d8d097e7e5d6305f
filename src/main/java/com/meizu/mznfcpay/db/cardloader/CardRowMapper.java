/*
 * Turns rows of the card table into card model objects and builds the content-provider queries
 * that return those rows. readCard picks a concrete item class from the card_type column, copies
 * the shared columns, then fills the extra columns that class needs. Every query helper requests
 * the columns array, so each column readCard reads is present in their cursors. The class is
 * abstract and declares LoaderManager callbacks for a Cursor, leaving those callbacks to
 * subclasses.
 */
package com.meizu.mznfcpay.db.cardloader;

import android.content.Context;
import android.database.Cursor;
import androidx.loader.app.LoaderManager;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.CardUtils;

public abstract class CardRowMapper implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Projection used by each query helper below. readCard looks columns up by name, so their
     * order here does not matter, but dropping a name that readCard reads makes getColumnIndex
     * return -1 for it.
     */
    public static final String[] columns = new String[]{"_id", "card_aid", "card_id", "card_name", "card_desc", "card_type", "card_number", "card_number_md5", "card_balance", "card_fee", "card_activate_status", "card_status", "card_icon_url", "sp_id", "service_phone", "insert_time", "e_card_number", "virtual_card_ref_id", "defalut_card", "mz_card_icon_url", "lock", "ext_data", "card_city_code"};

    /**
     * Reads the row the cursor currently points at, so the caller must first move the cursor onto
     * a row. For example, a row with card_type 1 becomes a BusCardItem and also gets its balance,
     * card id, sp_id, ext_data and card_city_code, while an unlisted type such as 7 yields a plain
     * BaseCardItem that carries only the shared fields.
     */
    public static BaseCardItem readCard(Cursor cursor) {
        int cardType = cursor.getInt(cursor.getColumnIndex("card_type"));
        BaseCardItem cardItem;
        // The type code is compared before anything else is read, because the class chosen here
        // decides which instanceof blocks run further down.
        if(cardType == 1) {
            cardItem = new BusCardItem();
        } else if(cardType == 4) {
            cardItem = new EntranceCardItem();
        } else if(cardType == 0) {
            cardItem = new BankCardItem();
        } else if(cardType == CardUtils.DCEP_CARD_TYPE) {
            cardItem = new DcepCardItem();
        } else if(cardType == 51) {
            cardItem = new com.meizu.mznfcpay.eid.model.EIDCardItem();
        } else if(cardType == 41) {
            cardItem = new com.meizu.mznfcpay.bankcard.model.BankPaycodeCardItem();
        } else if(cardType == 53) {
            cardItem = new com.meizu.mznfcpay.carkey.model.CarKeyItem(0);
        } else {
            cardItem = new BaseCardItem();
        }

        // These shared fields are set on every item whatever its class; card_type is read a second
        // time and stored as the item's type.
        cardItem.setCardAid(cursor.getString(cursor.getColumnIndex("card_aid")));
        cardItem.setCardName(cursor.getString(cursor.getColumnIndex("card_name")));
        cardItem.setCardDesc(cursor.getString(cursor.getColumnIndex("card_desc")));
        cardItem.setCardType(cursor.getInt(cursor.getColumnIndex("card_type")));
        cardItem.setCardNumber(cursor.getString(cursor.getColumnIndex("card_number")));
        cardItem.setActivateStatus(cursor.getInt(cursor.getColumnIndex("card_activate_status")));
        cardItem.setCardStatus(cursor.getInt(cursor.getColumnIndex("card_status")));
        cardItem.setCardIconUrl(cursor.getString(cursor.getColumnIndex("card_icon_url")));
        cardItem.setServiceNumber(cursor.getString(cursor.getColumnIndex("service_phone")));
        cardItem.setInsertedTime(cursor.getLong(cursor.getColumnIndex("insert_time")));
        cardItem.setEcardNumber(cursor.getString(cursor.getColumnIndex("e_card_number")));
        cardItem.setVirtualCardRefId(cursor.getString(cursor.getColumnIndex("virtual_card_ref_id")));
        // The default and lock flags are stored as integers; only the value 1 gives true, and any
        // other value, such as 0 or 2, gives false.
        cardItem.setDefaultCard(1 == cursor.getInt(cursor.getColumnIndex("defalut_card")));

        cardItem.setMzCardIconUrl(cursor.getString(cursor.getColumnIndex("mz_card_icon_url")));
        cardItem.setLock(cursor.getInt(cursor.getColumnIndex("lock")) == 1);
        // The per-class blocks are separate ifs rather than else-ifs, so an item whose class
        // extends one of these classes also passes through that class's block.
        if(cardItem instanceof BusCardItem) {
            ((BusCardItem)cardItem).setCardBalance(cursor.getInt(cursor.getColumnIndex("card_balance")));
            ((BusCardItem)cardItem).setCardId(cursor.getString(cursor.getColumnIndex("card_id")));
            ((BusCardItem)cardItem).setSpId(cursor.getInt(cursor.getColumnIndex("sp_id")));
            ((BusCardItem)cardItem).parseExtraData(cursor.getString(cursor.getColumnIndex("ext_data")));
            ((BusCardItem)cardItem).setAppCode(cursor.getString(cursor.getColumnIndex("card_city_code")));
        }

        // Bank items hand their ext_data to parseSpecialExtraData rather than to the
        // parseExtraData used by bus and entrance items.
        if(cardItem instanceof BankCardItem) {
            ((BankCardItem)cardItem).setSpId(cursor.getInt(cursor.getColumnIndex("sp_id")));
            ((BankCardItem)cardItem).setCardNumberMd5(cursor.getString(cursor.getColumnIndex("card_number_md5")));
            cardItem.parseSpecialExtraData(cursor.getString(cursor.getColumnIndex("ext_data")));
        }

        if(cardItem instanceof DcepCardItem) {
            cardItem.setCardBalance(cursor.getInt(cursor.getColumnIndex("card_balance")));
            cardItem.parseSpecialExtraData(cursor.getString(cursor.getColumnIndex("ext_data")));
        }

        // ext_data is read once into a local, so the same string feeds both the item's own parser
        // and the JSON read of subType.
        if(cardItem instanceof com.meizu.mznfcpay.carkey.model.CarKeyItem) {
            String ext = cursor.getString(cursor.getColumnIndex("ext_data"));
            cardItem.parseSpecialExtraData(ext);
            try {
                // optInt yields 0 when the JSON object has no subType key.
                cardItem.setSubType(new org.json.JSONObject(ext).optInt("subType"));
            } catch (Exception e) {
                // no ext data: the brand stays unknown (0)
            }
        }

        if(cardItem instanceof EntranceCardItem) {
            ((EntranceCardItem)cardItem).parseExtraData(cursor.getString(cursor.getColumnIndex("ext_data")));
        }

        return cardItem;
    }

    /**
     * Matches on card_aid with a bound argument, so the aid is passed as data rather than spliced
     * into the SQL. ContentResolver.query can return null; a non-null cursor starts before its
     * first row and belongs to the caller, who must close it.
     */
    public static Cursor queryByAid(Context context, String cardAid) {
        return context.getContentResolver().query(Provider.cardUri, columns, "card_aid=?", new String[]{cardAid}, (String)null);
    }

    /**
     * Works like queryByAid but is keyed on virtual_card_ref_id.
     */
    public static Cursor queryByVirtualRefId(Context context, String refId) {
        return context.getContentResolver().query(Provider.cardUri, columns, "virtual_card_ref_id=?", new String[]{refId}, (String)null);
    }

    /**
     * Selects each row whose default flag is 1 using a fixed selection with no bound arguments.
     * More than one row comes back if more than one row is flagged.
     */
    public static Cursor queryDefaultCard(Context context) {
        return context.getContentResolver().query(Provider.cardUri, columns, "defalut_card = 1", (String[])null, (String)null);
    }

}
