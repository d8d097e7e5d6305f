package com.meizu.mznfcpay.carkey.sp.bean;

import androidx.annotation.Keep;

/**
 * A digital car key as the car maker's platform pushes it (the "DK" push's value, JSON): whose
 * account it belongs to and which car and key it is.
 */
@Keep
public class DCK {
    /**
     * The field names are the push's JSON keys, so they must not be renamed.
     */
    public String flyme_uid;
    public String vehicle_id;
    public String vin;
    public String key_id;
}
