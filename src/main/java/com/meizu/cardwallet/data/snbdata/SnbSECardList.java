/*
 * Parses two JSON card-list strings, each expected to carry a card_list array, and answers state
 * questions about the one AID given at construction. The install-state lookup matches the AID
 * against each entry's instance_id, first in the SNB list and then in the other list, and records
 * the hit in mSpecifyIndex and mSnbSearched. The activation-state lookup reuses those two fields
 * rather than searching again. Both lookups return "0" when nothing usable is found.
 */
package com.meizu.cardwallet.data.snbdata;

import android.util.Log;

import com.meizu.cardwallet.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnbSECardList {

    private static final String TAG = "SnbSECardList";
    private final String mSpecifyAid;
    private final String mSnbCardListStr;
    private final String mNoneSnbCardListStr;

    /**
     * Null when the SNB string fails to parse or lacks a card_list array; each reader checks for
     * null before use.
     */
    private JSONArray mSnbCardList;
    private JSONArray mNoneSnbCardList;
    /**
     * Set only when the AID matched in mSnbCardList; it tells the readers which list mSpecifyIndex
     * points into.
     */
    boolean mSnbSearched = false;
    /**
     * Index of the matched entry, -1 until a search succeeds; once set, later install lookups skip
     * both loops and reuse it.
     */
    private int mSpecifyIndex = -1;

    public SnbSECardList(String specifyAid, String snbCardlList, String noneSnbCardList) {
        mSpecifyAid = specifyAid;
        mSnbCardListStr = snbCardlList;
        mNoneSnbCardListStr = noneSnbCardList;
        JSONObject snbCardListJson;
        // Each list is parsed in its own try block, so a bad SNB string still leaves the other
        // list usable.
        try {
            snbCardListJson = new JSONObject(mSnbCardListStr);
            if (Constants.D) Log.d(TAG, "snbCardListJson = " + snbCardListJson);
            mSnbCardList = snbCardListJson.getJSONArray("card_list");
        } catch (Exception e) {
            mSnbCardList = null;
            e.printStackTrace();
        }
        try {
            JSONObject noneSnbCardListJson = new JSONObject(mNoneSnbCardListStr);
            if (Constants.D) Log.d(TAG, "noneSnbCardListJson = " + noneSnbCardListJson);
            mNoneSnbCardList = noneSnbCardListJson.getJSONArray("card_list");
        } catch (Exception e) {
            mNoneSnbCardList = null;
            e.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        // Joins the two raw input strings with no separator, so a null input appears as the text
        // null.
        return mSnbCardListStr + mNoneSnbCardListStr;
    }

    /**
     * Looks up the specified AID, first in the SNB card list and then in the non-SNB card list.
     *
     * @return install_status, or "0" if the AID is not found
     */
    public final String getSpecifyAidInstallState() {
        String install_status = "0";
        // The search runs only while no index is cached, so an AID that is never found is searched
        // again on every call.
        if (mSnbCardList != null && mSpecifyIndex < 0) {
            for (int i = 0; i < mSnbCardList.length(); i++) {
                String aid = "";
                try {
                    // optString gives an empty string for an entry without instance_id, so such an
                    // entry never matches a non-null AID; an entry that is not an object throws
                    // and is skipped.
                    aid = mSnbCardList.getJSONObject(i).optString("instance_id");
                    if (mSpecifyAid != null && mSpecifyAid.equals(aid)) {
                        if (Constants.D) Log.d(TAG, "getSpecifyAidInstallState: mSnbCardList searched");
                        mSpecifyIndex = i;
                        mSnbSearched = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The second list is searched only if the SNB list gave no match, so an AID present in
        // both lists resolves to the SNB entry.
        if (!mSnbSearched && mNoneSnbCardList != null && mSpecifyIndex < 0) {
            for (int i = 0; i < mNoneSnbCardList.length(); i++) {
                String aid = "";
                try {
                    aid = mNoneSnbCardList.getJSONObject(i).optString("instance_id");
                    if (mSpecifyAid != null && mSpecifyAid.equals(aid)) {
                        if (Constants.D) Log.d(TAG, "getSpecifyAidInstallState: mNoneSnbCardList searched");
                        mSpecifyIndex = i;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (Constants.D) Log.d(TAG, "getSpecifyAidInstallState: mSpecifyIndex = " + mSpecifyIndex);

        // Example: an AID absent from the SNB list but at index 2 of the other list leaves
        // mSnbSearched false and mSpecifyIndex 2, so the last branch reads install_status from
        // entry 2 of mNoneSnbCardList, and the activation lookup then returns "0".
        if (mSpecifyIndex < 0) {
            install_status = "0";
        } else if ((mSnbCardList == null || mSpecifyIndex >= mSnbCardList.length())
                && (mNoneSnbCardList == null || mSpecifyIndex >= mNoneSnbCardList.length())) {
            Log.w(TAG,"getSpecifyAidInstallState: mSpecifyAid = " + mSpecifyAid
                    + ", mSpecifyIndex = " + mSpecifyIndex
                    + ", mSnbCardList = " + mSnbCardList
                    + ", mNoneSnbCardList = " + mNoneSnbCardList
                    + ", mSnbCardList.length = " + (mSnbCardList == null ? 0 : mSnbCardList.length())
                    + ", mNoneSnbCardList.length = " + (mNoneSnbCardList == null ? 0 : mNoneSnbCardList.length()));
            if (Constants.D) Log.d(TAG, "getSpecifyAidInstallState: mSpecifyIndex = " + mSpecifyIndex + ", state = " + install_status);
        } else {
            try {
                if (mSnbSearched) {
                    // optString yields an empty string, not "0", when the matched entry has no
                    // install_status key.
                    install_status = mSnbCardList.getJSONObject(mSpecifyIndex).optString("install_status");
                } else {
                    install_status = mNoneSnbCardList.getJSONObject(mSpecifyIndex).optString("install_status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (Constants.D) Log.d(TAG, "getSpecifyAidInstallState: mSpecifyIndex = " + mSpecifyIndex + ", state = " + install_status);
        }
        return install_status;
    }

    /**
     * Reads the activation status of the specified AID from the SNB card list.
     *
     * @return activation_status, or "0" if it cannot be read
     */
    public final String getSpecifyAidActivionState() {
        String activation_status = "0";
        // mSpecifyIndex is used only when it came from the SNB list; it is set only by
        // getSpecifyAidInstallState, which must run first.
        if (mSnbCardList == null || !mSnbSearched || mSpecifyIndex >= mSnbCardList.length()) {
            Log.w(TAG,"getSpecifyAidActivionState: mSpecifyAid = " + mSpecifyAid
                    + ", mSpecifyIndex = " + mSpecifyIndex
                    + ", mCardList = " + mSnbCardList
                    + ", mCardList.length = " + (mSnbCardList == null ? 0 : mSnbCardList.length()));
        } else {
            try {
                activation_status = mSnbCardList.getJSONObject(mSpecifyIndex).optString("activation_status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return activation_status;
    }
}
