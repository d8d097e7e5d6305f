package com.meizu.mznfcpay.db;

import android.content.Context;

/**
 * The card store under the name that callers from other versions import
 * ({@code new BaseCardItemStore(context)}, used as a {@link CardDao}): every read and write is
 * {@link CardDaoImpl}'s, through the card content provider.
 */
public class BaseCardItemStore extends CardDaoImpl {

    private final Context appContext;

    public BaseCardItemStore(Context context) {
        super(context);
        // Kept as given; remove and deleteByVirtualCardRefId delete through its resolver.
        appContext = context;
    }

    /**
     * Marks the stored card with a state while an operation on it is under way: card_status and
     * card_activate_status; the mark stays when the operation fails.
     */
    public void add(String aid, int status, int activateStatus) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("card_status", status);
        cv.put("card_activate_status", activateStatus);
        // Only the two status columns are sent, so the row keeps its other values.
        updateCardByAid(aid, cv);
    }

    /** Takes the card out of the list once it is gone from the SE (and the server). */
    public void remove(String aid) {
        // Deletes every row that has this aid.
        appContext.getContentResolver().delete(Provider.cardUri, "card_aid=?", new String[]{aid});
    }

    /** The card with this virtual card ref id, or null (CardDao.find). */
    public com.meizu.mznfcpay.model.BaseCardItem findCard(String refId) {
        return find(refId);
    }

    /** Stores the card: a new row, or the stored row of its virtual card ref id rewritten. */
    public void save(com.meizu.mznfcpay.model.BaseCardItem card) {
        android.content.ContentValues cv = card.toContentValues();
        // ext_data is rebuilt on every save, replacing the stored value.
        cv.put("ext_data", card.buildExtraData());
        android.content.ContentResolver resolver = com.meizu.mznfcpay.MeizuPayApp.getInstance().getContentResolver();
        // The ref id, not the aid, decides between insert and update.
        if (find(card.getVirtualCardRefId()) == null) {
            resolver.insert(Provider.cardUri, cv);
        } else {
            resolver.update(Provider.cardUri, cv, "virtual_card_ref_id = ?", new String[]{card.getVirtualCardRefId()});
        }
    }

    /** Same as remove. */
    public void removeCard(String aid) {
        remove(aid);
    }

    /** Sets the card's status and activation; a value below 0 leaves that column as it is. */
    public void updateActivateStatus(String aid, int cardStatus, int activateStatus) {
        android.content.ContentValues values = new android.content.ContentValues();
        // (-1, 2) writes only card_activate_status; (-1, -1) writes nothing, and no update is
        // made.
        if (cardStatus >= 0) {
            values.put("card_status", cardStatus);
        }
        if (activateStatus >= 0) {
            values.put("card_activate_status", activateStatus);
        }
        if (values.size() > 0) {
            updateCardByAid(aid, values);
        }
    }

    /** Takes out the card of this virtual card ref id (keys of one applet share its aid). */
    public void deleteByVirtualCardRefId(String refId) {
        // Matches on the ref id, so other rows that share the aid stay.
        appContext.getContentResolver().delete(Provider.cardUri, "virtual_card_ref_id=?", new String[]{refId});
    }
}
