/*
 * Finds card rows whose card status or activation status holds one of a fixed set of values, maps
 * each of those values to a replacement, and writes every change back in one batch of provider
 * updates keyed by virtual card ref id. If the query fails, the error is logged and the updates
 * gathered before the failure are still applied; a failed batch is only logged. All instances
 * share the TAG group, so the queue runs them one at a time.
 */
package com.meizu.mznfcpay.job;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.Provider;

import java.util.ArrayList;
import java.util.List;

public class ResetCardStatusJob extends AbsMeizuPayJob {
    public static final String TAG = "ResetCardStatusJob";
    public static final String[] CARD_PROJECTION = new String[]{"_id", "card_aid", "virtual_card_ref_id", "card_status", "card_activate_status"};

    public ResetCardStatusJob() {
        super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy(TAG));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // A job cancelled by the user does nothing, not even the query.
        if (!isCanceledByUser()) {
            List<ContentProviderOperation> updateOperations = new ArrayList();
            // There are eight OR-ed placeholders, bound in order from selectionArgs: the first
            // four test card_status and the last four test card_activate_status, so a row matches
            // if either column holds one of its listed values.
            String selection = "card_status=?" + " OR " + "card_status=?" + " OR " + "card_status=?" + " OR " + "card_status=?" + " OR " + "card_activate_status=?" + " OR " + "card_activate_status=?" + " OR " + "card_activate_status=?" + " OR " + "card_activate_status=?";
            // Positions 0-3 bind card_status to 2, 5, 14 and 11; positions 4-7 bind
            // card_activate_status to 1, 3, 6 and 11. This array must match the placeholder order
            // above.
            String[] selectionArgs = new String[]{String.valueOf(2), String.valueOf(5), String.valueOf(14), String.valueOf(11), String.valueOf(1), String.valueOf(3), String.valueOf(6), String.valueOf(11)};
            ContentResolver contentResolver = MeizuPayApp.getAppContext().getContentResolver();
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(Provider.cardUri, CARD_PROJECTION, selection, selectionArgs, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String aid = cursor.getString(cursor.getColumnIndex("card_aid"));
                        String virtualCardRefId = cursor.getString(cursor.getColumnIndex("virtual_card_ref_id"));
                        int cardStatus = cursor.getInt(cursor.getColumnIndex("card_status"));
                        int cardActivateStatus = cursor.getInt(cursor.getColumnIndex("card_activate_status"));
                        Logger.getLogger(TAG).debug("Get card, virtualRefId:" + virtualCardRefId + "/card status:" + cardStatus + "/activate status:" + cardActivateStatus);
                        ContentValues resetValues = new ContentValues();
                        // card_status 2 becomes 3, 5 becomes 6, 11 becomes 1 and 14 becomes 16.
                        // Any other value leaves card_status out of resetValues, so that column is
                        // not written.
                        switch (cardStatus) {
                            case 2:
                                cardStatus = 3;
                                resetValues.put("card_status", Integer.valueOf(3));
                                break;
                            case 5:
                                cardStatus = 6;
                                resetValues.put("card_status", Integer.valueOf(6));
                                break;
                            case 11:
                                cardStatus = 1;
                                resetValues.put("card_status", Integer.valueOf(1));
                                break;
                            case 14:
                                cardStatus = 16;
                                resetValues.put("card_status", Integer.valueOf(16));
                                break;
                            default:
                                break;
                        }
                        // Activation 1 becomes 5, 11 becomes 10, and 3 or 6 become 2. For example,
                        // a row with card_status 5 and activation 3 is written as 6 and 2. Every
                        // selected value has a mapping here or above, so each matched row gets at
                        // least one value.
                        if (cardActivateStatus == 1) {
                            cardActivateStatus = 5;
                            resetValues.put("card_activate_status", Integer.valueOf(5));
                        } else if (cardActivateStatus == 11) {
                            cardActivateStatus = 10;
                            resetValues.put("card_activate_status", Integer.valueOf(10));
                        } else if (cardActivateStatus == 3 || cardActivateStatus == 6) {
                            cardActivateStatus = 2;
                            resetValues.put("card_activate_status", Integer.valueOf(2));
                        }
                        Logger.getLogger(TAG).debug("Reset card status, virtualRefId:" + virtualCardRefId + "/card status:" + cardStatus + "/activate status:" + cardActivateStatus);
                        // The update targets virtualCardUri plus "/" plus the ref id, not the card
                        // URI that was queried.
                        updateOperations.add(ContentProviderOperation.newUpdate(Uri.parse(Provider.virtualCardUri + "/" + virtualCardRefId)).withValues(resetValues).build());
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getLogger(TAG).error("Reset card status failed:" + e.getMessage());
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            if (updateOperations != null && updateOperations.size() > 0) {
                try {
                    // All updates are sent in one applyBatch call to the card provider authority.
                    // A failure is only logged with the operation count, and the job still returns
                    // normally.
                    contentResolver.applyBatch("com.meizu.mznfcpay.card", (ArrayList) updateOperations);
                } catch (Exception e2) {
                    Logger.getLogger(TAG).error("Update card status failed, count:" + updateOperations.size());
                }
            }
        }
    }
}
