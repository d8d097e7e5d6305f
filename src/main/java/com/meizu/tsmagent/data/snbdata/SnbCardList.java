/*
 * Looks up the install status of one card AID in two JSON card lists, one for SNB cards and one
 * for the rest. The constructor parses each string into its card_list array and leaves that array
 * null if parsing fails. getSpecifyAidInstallState searches the SNB array first, and the other
 * array only when the first had no match. It compares each card's instance_id with the AID and
 * returns that card's install_status, or "0" when nothing matches. The matched index and list are
 * kept in fields, so calls after a match reuse them instead of searching again.
 */
package com.meizu.tsmagent.data.snbdata;

import android.util.Log;

import com.meizu.cardwallet.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnbCardList {
    private final String specifyAid;
    private final String snbCardJson;
    private final String noneSnbCardJson;
    private JSONArray snbCardArray;
    private JSONArray noneSnbCardArray;
    /**
     * -1 means no match yet; after a match it holds the position in whichever array matched, and
     * foundInSnbList tells which one.
     */
    private int specifyIndex = -1;
    boolean foundInSnbList = false;//whether specifyAid was found in snbCardList

    public SnbCardList(String specifyAid, String snbCardList, String noneSnbCardList) {
        this.specifyAid = specifyAid;
        snbCardJson = snbCardList;
        noneSnbCardJson = noneSnbCardList;

        // Each list is parsed in its own try block, so a malformed or missing SNB list does not
        // stop the other list from being read.
        try {
            JSONObject jsonObj= new JSONObject(snbCardJson);
            if (Constants.D) {
                Log.d("SnbSECardList", "snbCardListJson = " + jsonObj);
            }
            // getJSONArray throws when card_list is absent or is not an array, and the catch then
            // leaves the array null.
            snbCardArray= jsonObj.getJSONArray("card_list");

        } catch (Exception e) {
            snbCardArray = null;
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj= new JSONObject(noneSnbCardJson);
            if (Constants.D) {
                Log.d("SnbSECardList", "noneSnbCardListJson = " + jsonObj);
            }
            noneSnbCardArray= jsonObj.getJSONArray("card_list");
        } catch (Exception e) {
            noneSnbCardArray = null;
            e.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        // Joins the two raw JSON strings with no separator between them.
        return snbCardJson + noneSnbCardJson;
    }

    public final String getSpecifyAidInstallState() {
        // Default returned when no card matches or both lists are missing.
        String specifyAidInstallState = "0";
        // Skipped once an earlier call has set specifyIndex, so the first match is reused.
        if (snbCardArray != null && specifyIndex < 0) {
            for (int i = 0; i < snbCardArray.length(); i++) {
                try {
                    JSONObject card = snbCardArray.getJSONObject(i);
                    // optString does not throw when a card lacks instance_id, and a null AID never
                    // matches.
                    String instance_id = card.optString("instance_id");
                    if (specifyAid != null && specifyAid.equals(instance_id)) {
                        if (Constants.D) {
                            Log.d("SnbSECardList", "getSpecifyAidInstallState: mSnbCardList searched");
                        }
                        specifyIndex = i;
                        foundInSnbList = true;
                        break;
                    }
                } catch (JSONException e) {
                    // An entry that is not an object is logged and skipped, and the loop goes on
                    // to the next card.
                    e.printStackTrace();
                }
            }
        }
        // Runs only when the SNB search found nothing, so an AID that appears in both lists
        // resolves to its SNB entry.
        if (!foundInSnbList && noneSnbCardArray != null && specifyIndex <0 ) {
            for (int i = 0; i < noneSnbCardArray.length(); i++) {
                try {
                    JSONObject noneCard = noneSnbCardArray.getJSONObject(i);
                    String instance_id = noneCard.optString("instance_id");
                    if (specifyAid != null && specifyAid.equals(instance_id)) {
                        if (Constants.D) {
                            Log.d("SnbSECardList", "getSpecifyAidInstallState: mNoneSnbCardList searched");
                        }
                        // foundInSnbList stays false, which later sends the status read to this
                        // array.
                        specifyIndex = i;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (Constants.D) {
            Log.d("SnbSECardList", "getSpecifyAidInstallState: mSpecifyIndex = " + specifyIndex);
        }

        if (specifyIndex < 0) {
            specifyAidInstallState =  "0";
        }
        else {

            // Passes when the index fits either array. The index came from the array it is read
            // from, and neither array is reassigned after construction, so the read stays in
            // range.
            if ((snbCardArray != null && specifyIndex < snbCardArray.length()) || (noneSnbCardArray != null && specifyIndex < noneSnbCardArray.length())) {
                try {
                    if (foundInSnbList) {
                        if (snbCardArray != null) {
                            // optString gives an empty string if the matched card has no
                            // install_status.
                            specifyAidInstallState = snbCardArray.getJSONObject(specifyIndex).optString("install_status");
                        } else {
                            specifyAidInstallState = "0";
                        }
                    } else {
                        if (noneSnbCardArray != null) {
                            specifyAidInstallState = noneSnbCardArray.getJSONObject(specifyIndex).optString("install_status");
                        } else {
                            specifyAidInstallState = "0";
                        }
                    }

                } catch (JSONException e) {
                    // After a failed read the result keeps its default "0".
                    e.printStackTrace();
                }
            } else {
                // Logged at warning level whatever Constants.D says, with the AID, the index and
                // both arrays with their lengths.
                Log.w("SnbSECardList", "getSpecifyAidInstallState: mSpecifyAid = " + specifyAid + ", mSpecifyIndex = " + specifyIndex + ", mSnbCardList = " + snbCardArray + ", mNoneSnbCardList = " + noneSnbCardArray + ", mSnbCardList.length = " + (snbCardArray == null ? 0 : snbCardArray.length()) + ", mNoneSnbCardList.length = " + (noneSnbCardArray == null ? 0 : noneSnbCardArray.length()));
            }

            if (Constants.D) {
                Log.d("SnbSECardList", "getSpecifyAidInstallState: mSpecifyIndex = " + specifyIndex + ", state = " + specifyAidInstallState);
            }

        }

        return  specifyAidInstallState;
    }
}
