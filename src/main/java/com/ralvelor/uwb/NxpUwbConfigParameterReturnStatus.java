package com.ralvelor.uwb;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The return value will include the return status of the API that received the parameter and the parameter ID of the parameter
 * that is currently set to that particular session.
 */
public class NxpUwbConfigParameterReturnStatus {
    private static final String TAG = " NxpUwbConfigParameterReturnStatus";

    //Status code as per NxpUwbConfigParameterReturnStatusCode
    private int status;

    //List contains parameter TLVs for current parameters set
    private List<NxpUwbParameterTLV> paramList = null;

    /**
     * Default status is 1 and the list stays null until setParamList is called with a non-null
     * list.
     */
    public NxpUwbConfigParameterReturnStatus() {
        this.status = 1;
    }

    /**
     * The list is stored by reference, so later changes by the caller to that list show up here.
     */
    public NxpUwbConfigParameterReturnStatus(int status, List<NxpUwbParameterTLV> paramList) {
        this.status = status;
        this.paramList = paramList;
    }

    /**
     * Returns a list contains parameter TLVs for current parameters set.
     */
    public List<NxpUwbParameterTLV> getParamList() {
        // Copies the list on every call; if no list was ever set, paramList is still null and an
        // empty list is returned.
        if (paramList == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(paramList);
    }

    /**
     * Returns a integer which represents the status as per NxpUwbConfigParameterReturnStatusCode.
     */

    public int getStatus() {
        return status;
    }

    /**
     * Sets the byte list to current config parameter list.
     */
    public void setParamList(List<NxpUwbParameterTLV> paramList) {
        // A null list is logged and ignored, so the previously set list, or null, is kept.
        if (paramList == null)  {
            Log.e(TAG, "paramList is null");
        } else {
            this.paramList = paramList;
        }
    }

    /**
     * Sets the integer status as per NxpUwbConfigParameterReturnStatusCode.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "NxpUwbConfigParameterReturnStatus { " +
                "status=" + status +
                ", paramList=" + paramList +
                '}';
    }
}
