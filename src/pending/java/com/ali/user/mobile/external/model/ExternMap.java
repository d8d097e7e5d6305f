/*
 * Holds one string key/value pair as a protobuf wire message, with the key on tag 1 and the value
 * on tag 2. A reader sets fields one tag at a time through fillTagValue. Equality compares both
 * fields, and hashCode keeps its result in the base class field.
 */
package com.ali.user.mobile.external.model;

import com.alipay.android.phone.inside.protobuf.wire.Message;
import com.alipay.android.phone.inside.protobuf.wire.ProtoField;

public final class ExternMap extends Message {
    public static final String DEFAULT_KEY = "";
    public static final int TAG_KEY = 1;
    public static final String DEFAULT_VALUE = "";
    public static final int TAG_VALUE = 2;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String key;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String value;

    /**
     * Copies both fields from map; a null map leaves key and value null.
     */
    public ExternMap(ExternMap map) {
        super(map);
        if(map != null) {
            this.key = map.key;
            this.value = map.value;
        }

    }

    public ExternMap() {
    }

    /**
     * Tags other than 1 and 2 are ignored; a non-String value for either tag throws
     * ClassCastException. Returns this so calls can be chained.
     */
    public final ExternMap fillTagValue(int tag, Object fieldValue) {
        switch(tag) {
            case 1:
                this.key = (String)fieldValue;
                break;
            case 2:
                this.value = (String)fieldValue;
        }

        return this;
    }

    public final boolean equals(Object other) {
        boolean result = true;
        if(other != this) {
            if(!(other instanceof ExternMap)) {
                result = false;
            } else {
                ExternMap otherMap = (ExternMap)other;
                // The base class two-argument equals compares each field pair, so two maps with
                // null keys can still be equal.
                if(!this.equals(this.key, otherMap.key) || !this.equals(this.value, otherMap.value)) {
                    result = false;
                }
            }
        }

        return result;
    }

    public final int hashCode() {
        // cached in the base class field; 0 means not yet computed
        int result = this.hashCode;
        if(result == 0) {
            // Example: a key hashing to 1 and a value hashing to 2 give 1*37+2 = 39; a pair whose
            // hash is 0 is recomputed on each call.
            result = ((this.key != null?this.key.hashCode():0) * 37 + (this.value != null?this.value.hashCode():0));
            this.hashCode = result;
        }

        return result;
    }
}
