/*
 * Wraps one command object produced by the dynamically loaded classes in a plain holder, copying
 * its values out by reflection so the rest of the code never touches the loaded types. When the
 * object is rejected or a read fails, the fields that were not reached keep their Java defaults
 * (0, false, null).
 */
package com.meizu.apdu.command;

import android.text.TextUtils;
import android.util.Log;

import com.meizu.apdu.common.Reflector;

/**
 * ApduRequest, apdu request.
 */
public class ApduRequest {
    private static final String TAG = "ApduRequest";

    public int cmdType;
    public int infoDetailType;
    public String cmdData;
    public boolean cmdFlag;
    public String cmdName;
    public boolean needReopenChannel;

    // obj: a command object loaded from the downloaded dex, read by reflection
    public ApduRequest(Object obj) {
        // Only a non-null object whose runtime class name matches the expected name is read;
        // anything else is just logged and leaves every field at its default.
        if(obj != null && TextUtils.equals("", obj.getClass().getName())) {
            try {
                // Reads run in order and each one unboxes through a cast, so a missing field or a
                // null value throws into the catch. Fields already assigned keep their values and
                // the later ones stay default.
                cmdType = (Integer) Reflector.getFieldValue(obj, "cmdType");
                infoDetailType = (Integer) Reflector.getFieldValue(obj, "infoDetailType");
                cmdData = (String) Reflector.getFieldValue(obj, "");
                cmdFlag = (Boolean) Reflector.getFieldValue(obj, "");
                cmdName = (String) Reflector.getFieldValue(obj, "");

                needReopenChannel = (Boolean) Reflector.getFieldValue(obj, "needReopenChannel");
            } catch (Exception e) {
                Reflector.logReflectFailure(e);
            }
        } else {
            Log.d(TAG, "Invalid obj: " + obj);
        }
    }

    @Override
    public String toString() {
        return  "" + cmdName + ", "
                + "cmdType= " + cmdType + ""
                + cmdData + ", "
                + "infoDetailType= " + infoDetailType + ", "
                + "needReopenChannel=" + needReopenChannel + "]";
    }
}
