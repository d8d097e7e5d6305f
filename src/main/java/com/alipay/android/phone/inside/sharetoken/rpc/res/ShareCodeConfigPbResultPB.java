/*
 * Holds the reply of a share-code config load as three nullable fields: a refresh flag, a config
 * string and a dic string. Fields are set by Wire decoding or by fillTagValue, whose TAG_ numbers
 * equal the annotation tags. equals compares all three fields, and hashCode caches its value in
 * the inherited field, so the reply should stay unchanged once hashed.
 */
package com.alipay.android.phone.inside.sharetoken.rpc.res;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ShareCodeConfigPbResultPB extends Message {

    /**
     * Nothing here assigns these defaults; unset fields stay null.
     */
    public static final Boolean DEFAULT_NEEDREFRESH = false;
    public static final String DEFAULT_CONFIG = "";
    public static final String DEFAULT_DIC = "";

    public static final int TAG_NEEDREFRESH = 1;
    public static final int TAG_CONFIG = 2;
    public static final int TAG_DIC = 3;

    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean needRefresh;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String config;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String dic;

    public ShareCodeConfigPbResultPB(ShareCodeConfigPbResultPB message) {
        super();
        if (message == null) return;
        this.needRefresh = message.needRefresh;
        this.config = message.config;
        this.dic = message.dic;
    }

    public ShareCodeConfigPbResultPB() {
    }

    /**
     * Ignores unknown tags, throws ClassCastException on a mistyped value, and returns this for
     * chaining.
     */
    public final ShareCodeConfigPbResultPB fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_NEEDREFRESH:
                this.needRefresh = (Boolean) value;
                break;
            case TAG_CONFIG:
                this.config = (String) value;
                break;
            case TAG_DIC:
                this.dic = (String) value;
                break;
            default:
                break;

        }
        return this;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ShareCodeConfigPbResultPB)) {
            return false;
        }
        ShareCodeConfigPbResultPB r = (ShareCodeConfigPbResultPB) other;
        return equals(needRefresh, r.needRefresh)
            && equals(config, r.config)
            && equals(dic, r.dic);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.hashCode;
        // A computed value of zero is never cached and is recomputed each time. Example:
        // needRefresh true with the other fields null gives 1231, then 45547, then 1685239.
        if (hashCode == 0) {
            hashCode = 0;

            hashCode = hashCode * 37 + (needRefresh != null ? needRefresh.hashCode() : 0);

            hashCode = hashCode * 37 + (config != null ? config.hashCode() : 0);

            hashCode = hashCode * 37 + (dic != null ? dic.hashCode() : 0);

            this.hashCode = hashCode;
        }
        return hashCode;
    }
}
