/*
 * Packs one code and value pair, tied to an EventRecorder, into a JSON object with a fixed third
 * field. The object is built when toJsonObject is called.
 */
package cn.zenbedex.android.core.fql.model;

import org.json.JSONException;
import org.json.JSONObject;

final class CodeValueInfo extends EventRecord
{
    private int code;
    private int value;
    private EventRecorder recorder;

    //constructor
    public CodeValueInfo(EventRecorder paramEventRecorder, int paramCode, int paramValue) {
        super(paramEventRecorder);
        recorder = paramEventRecorder;
        code = paramCode;
        value = paramValue;
    }

    @Override
    final JSONObject toJsonObject()
    {
        JSONObject jObj = new JSONObject();
        try{
            // Field names come from EventRecorder.decodeString at each call. The third put stores
            // a decoded constant, so every record of this kind carries the same tag.
            jObj.put(EventRecorder.decodeString("",83), code);
            jObj.put(EventRecorder.decodeString("",97), value);
            jObj.put(EventRecorder.decodeString("",9), EventRecorder.decodeString("",25));
        }catch(JSONException ex){
            // On any JSONException the whole result is dropped, so callers must handle null
            // instead of a partial object.
            jObj = null;
        }
        return jObj;
    }

}
