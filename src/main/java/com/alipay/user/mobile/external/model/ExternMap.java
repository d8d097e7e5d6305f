/*
 * Holds one key/value string pair as a Wire protobuf message, with key at tag 1 and value at tag
 * 2. Fields are filled by copying another instance or by tag through fillTagValue, and equality
 * and hashing use both fields.
 */
package com.alipay.user.mobile.external.model;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * pb扩展
 */
public final class ExternMap extends Message {

    public static final String DEFAULT_VALUE = "";
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String value;
    public static final String DEFAULT_KEY = "";
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String key;

    public static final int TAG_KEY = 1;
    public static final int TAG_VALUE = 2;

    public ExternMap() {
    }

    /**
     * A null argument leaves both fields null.
     */
    public ExternMap(ExternMap builder) {
        super();

        if (builder == null) {
            return;
        }
        this.key = builder.key;
        this.value = builder.value;
    }

    /**
     * Unknown tags are ignored, and a non-String value throws ClassCastException; returns this so
     * calls can be chained.
     */
    public ExternMap fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_KEY:
                this.key = (String) value;
                break;
            case TAG_VALUE:
                this.value = (String) value;
                break;
        }
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ExternMap) {
            ExternMap that = (ExternMap) obj;
            return equals(this.key, that.key) && equals(this.value, that.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
        // pair that hashes to 0 is recomputed on every call. Example: key "a" and a null value
        // give 97 * 37 + 0 = 3589.
        int hash = hashCode;
        if (hash == 0) {
            hash = (key != null ? key.hashCode() : 0);
            hash = hash * 37 + (value != null ? value.hashCode() : 0);
            hashCode = hash;
        }
        return hash;
    }
}
