/*
 * Represents a string-to-string map as a repeated list of EntryStringString pairs under tag 1.
 * Callers add pairs with put and can render the list as a JSONObject. Equality and hashing go by
 * the list itself, so order and duplicates matter.
 */
package com.alipay.android.phone.inside.scan.rpc.req;

import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class MapStringString extends Message {
    public static final int TAG_ENTRIES = 1;
    public static final List<EntryStringString> DEFAULT_ENTRIES = Collections.emptyList();
    @ProtoField(label = Label.REPEATED, tag = 1)
    public List<EntryStringString> entries;

    public MapStringString(MapStringString other) {
        super();
        if (other != null) {
            this.entries = copyOf(other.entries);
        }
    }

    public MapStringString() {
    }

    public final MapStringString fillTagValue(int tag, Object obj) {
        switch (tag) {
            case 1:
                this.entries = immutableCopyOf((List) obj);
                break;
        }
        return this;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return obj instanceof MapStringString ? equals(this.entries, ((MapStringString) obj).entries) : false;
    }

    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // A null list hashes to 1, the same value as an empty list. Because 1 is non-zero, it is
        // still cached.
        result = this.entries != null ? this.entries.hashCode() : 1;
        this.hashCode = result;
        return result;
    }

    /**
     * Appends without checking for an existing key, so putting the same key twice keeps both
     * entries.
     */
    public final void put(String key, String value) {
        if (this.entries == null) {
            this.entries = new ArrayList();
        }
        this.entries.add(new EntryStringString(key, value));
    }

    public final JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        if (this.entries != null) {
            int i = 0;
            // The try wraps the whole loop, so one failing put, such as one with a null key, logs
            // the error and drops that entry and all entries after it. For a repeated key, the
            // later value wins.
            try {
                while (i < this.entries.size()) {
                    json.put(this.entries.get(i).key, this.entries.get(i).value);
                    i++;
                }
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().info("inside", t);
            }
        }
        return json;
    }
}
