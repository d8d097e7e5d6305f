// Stand-in for the transit-card SDK's com.elterix.business.inner.BusinessCardSetDefault (outside code): makes
// the card named in the JSON input the default one through the SDK's wallet provider, and answers its
// result_code as a number (0 on success; -1 when the reply carries no number).
package com.elterix.business.inner;

import android.content.Context;

import com.elterix.business.common.SnowballService;

import org.json.JSONObject;

public class BusinessCardSetDefault {
    private final int mode;

    public BusinessCardSetDefault(int mode) {
        this.mode = mode;
    }

    public int switchCard(Context context, String inputParam) {
        String reply = SnowballService.getInstance(context).getWalletServiceProvider().cardSwitch(inputParam);
        try {
            return Integer.parseInt(new JSONObject(reply).optString("result_code", "-1"));
        } catch (Exception e) {
            return -1;
        }
    }
}
