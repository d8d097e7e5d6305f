// Stand-in for the instalment-pay SDK's service-phone reply (outside code).
package com.ixlelor.web.scene;

import com.ixlelor.net.bean.BaseCompatibleResultData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetServicePhoneNumBean extends BaseCompatibleResultData {
    public List<String> mPhoneNumList = new ArrayList<>();
    public String mStrTitle = "";
    public String mStrHintMsg = "";
    public JSONObject mObject = new JSONObject();

    @Override
    public boolean parseData(JSONObject json) throws Exception {
        result = json.getInt("result");
        resInfo = json.optString("res_info");
        JSONObject rows = json.optJSONObject("result_rows");
        if (result != 0 || rows == null) {
            return false;
        }
        mStrTitle = rows.optString("title");
        mStrHintMsg = rows.optString("hint_msg");
        JSONArray phones = rows.optJSONArray("phone_list");
        for (int i = 0; phones != null && i < phones.length(); i++) {
            mPhoneNumList.add(phones.optString(i));
        }
        mObject = rows;
        return true;
    }
}
