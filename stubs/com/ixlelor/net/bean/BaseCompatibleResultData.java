// Stand-in for the instalment-pay SDK's result base (outside code): result code, message and the parse step.
package com.ixlelor.net.bean;

import org.json.JSONObject;

public abstract class BaseCompatibleResultData extends BaseResponseData {

    public abstract boolean parseData(JSONObject jsonObject) throws Exception;
}
