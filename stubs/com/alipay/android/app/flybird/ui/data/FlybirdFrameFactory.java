// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.data.FlybirdFrameFactory: makes
// a frame from the cashier server's page data (JSON text, or the same fields as a map). The keys
// are ours (the server's format is not in the tree): tpl_id, no_back, end_code, memo, result,
// user_id, keyboard (-1 none). Data that is no JSON object gives no frame (null).
package com.alipay.android.app.flybird.ui.data;

import org.json.JSONObject;

import java.util.Map;

public class FlybirdFrameFactory {
    public FlybirdWindowFrame convertFrameData(String data) {
        try {
            return fromJson(new JSONObject(data));
        } catch (Exception e) {
            return null;
        }
    }

    public FlybirdWindowFrame convertFrameData(Map<String, Object> data) {
        return data == null ? null : fromJson(new JSONObject(data));
    }

    private static FlybirdWindowFrame fromJson(JSONObject json) {
        FlybirdWindowFrame frame = new FlybirdWindowFrame();
        frame.setmTpId(json.optString("tpl_id", null));
        frame.setNoBack(json.optBoolean("no_back", false));
        frame.setEndCode(json.optString("end_code", null));
        frame.setMemo(json.optString("memo", null));
        frame.setResult(json.optString("result", null));
        frame.setUserId(json.optString("user_id", null));
        frame.setKeyboardStatus(json.optInt("keyboard", -1));
        return frame;
    }
}
