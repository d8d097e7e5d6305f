/*
 * Parses the server response to the liveness result upload.
 */
package com.ixlelor.facerecognition.face;

import com.ixlelor.net.bean.BaseCompatibleResultData;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingResultUploadBean extends BaseCompatibleResultData  {

    public String requestTime = "";

    @Override
    public boolean parseData(JSONObject obj) throws JSONException {
        boolean isSuccess = false;
        result = obj.getInt("result");
        resInfo = obj.getString("res_info");
        // Success depends only on result being 0. requestTime stays empty if result_rows is
        // absent.
        if (result == 0) {
            isSuccess = true;
            JSONObject resultRows = obj.optJSONObject("result_rows");
            if (resultRows != null) {
                requestTime  = resultRows.optString("request_time");
            }
        }
        return isSuccess;
    }

}
