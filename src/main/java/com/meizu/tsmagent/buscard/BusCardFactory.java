/*
 * Builds the card operation object for a transit card from the request parameters.
 */
package com.meizu.tsmagent.buscard;

import android.content.Context;
import android.util.Log;

import com.meizu.tsmagent.data.BaseCardOperation;

import java.util.Map;

public class BusCardFactory {

    private static String TAG = "BusCardFactory";

    /**
     * Always builds an SztBusCard whatever instance_id holds; the id is only logged. Any
     * constructor failure, including an unknown or missing instance id, is printed and null is
     * returned, so callers must handle null.
     */
    public static BaseCardOperation create(Context context, Map<String, String> params) {
        String instanceId = params.get("instance_id");
        Log.i(TAG, "instanceId = " + instanceId);
        // Declared as the base type so that a failed constructor leaves it null.
        BaseBusCard busCard = null;
        try {
            busCard = new SztBusCard(context, params);
        } catch (Exception e) {
            // The failure is printed to stderr only, not to the TAG log used above.
            e.printStackTrace();
        }
        return busCard;
    }

}
