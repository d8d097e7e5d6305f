/*
 * Holds one key/value pair of strings as a Wire message, with the key under tag 1 and the value
 * under tag 2. MapStringString keeps a list of these. Either field may be null, and the
 * empty-string DEFAULT_ constants are not applied here.
 */
package com.alipay.android.phone.inside.scan.rpc.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class EntryStringString extends Message {
    public static final String DEFAULT_KEY = "";
    public static final String DEFAULT_VALUE = "";
    public static final int TAG_KEY = 1;
    public static final int TAG_VALUE = 2;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String key;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String value;

    public EntryStringString(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public EntryStringString(EntryStringString other) {
        super();
        if (other != null) {
            this.key = other.key;
            this.value = other.value;
        }
    }

    public EntryStringString() {
    }

    /**
     * Assigns key for tag 1 or value for tag 2 and returns this. Any other tag changes nothing.
     */
    public final EntryStringString fillTagValue(int tag, Object obj) {
        switch (tag) {
            case 1:
                this.key = (String) obj;
                break;
            case 2:
                this.value = (String) obj;
                break;
        }
        return this;
    }

    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EntryStringString)) {
            return false;
        }
        EntryStringString entryStringString = (EntryStringString) obj;
        if (!(equals(this.key, entryStringString.key) && equals(this.value, entryStringString.value))) {
            equal = false;
        }
        return equal;
    }

    public final int hashCode() {
        int valueHash = 0;
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // The hash is the key hash times 37 plus the value hash, with null counting as 0. Key "a"
        // and value null give 97 * 37 = 3589, which is then kept in the inherited cache field.
        int hashCode = this.key != null ? this.key.hashCode() : 0;
        hashCode *= 37;
        if (this.value != null) {
            valueHash = this.value.hashCode();
        }
        result = hashCode + valueHash;
        this.hashCode = result;
        return result;
    }
}
