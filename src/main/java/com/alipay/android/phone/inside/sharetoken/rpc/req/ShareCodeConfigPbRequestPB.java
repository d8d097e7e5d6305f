/*
 * Defines a one-field Wire protobuf message that carries an int32 currentVersion under tag 1, with
 * copy construction, tag-based filling, value equality and a cached hash.
 */
package com.alipay.android.phone.inside.sharetoken.rpc.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ShareCodeConfigPbRequestPB extends Message {

    /**
     * The field is never set to this default here; an unset currentVersion stays null.
     */
    public static final Integer DEFAULT_CURRENTVERSION = 0;

    public static final int TAG_CURRENTVERSION = 1;

    @ProtoField(type = Message.Datatype.INT32, tag = TAG_CURRENTVERSION)
    public Integer currentVersion;

    public ShareCodeConfigPbRequestPB(ShareCodeConfigPbRequestPB shareCodeConfigPbRequestPB) {
        super();
        if (shareCodeConfigPbRequestPB != null) {
            this.currentVersion = shareCodeConfigPbRequestPB.currentVersion;
        }
    }

    public ShareCodeConfigPbRequestPB() {
    }

    /**
     * Only tag 1 is handled; any other tag is ignored and the message is returned unchanged for
     * chaining.
     */
    public final ShareCodeConfigPbRequestPB fillTagValue(int tag, Object value) {
        if (tag == TAG_CURRENTVERSION) {
            this.currentVersion = (Integer) value;
        }
        return this;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ShareCodeConfigPbRequestPB)) {
            return false;
        }

        return equals(this.currentVersion, ((ShareCodeConfigPbRequestPB) obj).currentVersion);
    }

    /**
     * With one field there is nothing to fold: the hash is the Integer's own value. A null field
     * or a version of 0 hashes to 0 and so is recomputed on each call.
     */
    public final int hashCode() {
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }

        int result = this.currentVersion != null ? this.currentVersion.hashCode() : 0;
        this.hashCode = result;
        return result;
    }

}
