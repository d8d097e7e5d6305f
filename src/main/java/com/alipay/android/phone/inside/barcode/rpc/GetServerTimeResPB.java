/*
 * Wire protobuf message for the server-time RPC response, holding a success flag, a result code, a
 * message and the server time as a string. fillTagValue sets one field by its proto tag. equals
 * and hashCode compare all four fields, and the hash is cached after it is first computed.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetServerTimeResPB extends Message {

    public static final Boolean DEFAULT_SUCCESS = false;
    public static final String DEFAULT_RESULTCODE = "";
    public static final String DEFAULT_MESSAGE = "";
    public static final String DEFAULT_SERVERTIME = "";
    /**
     * Tag constants match the ProtoField tags on the fields below; TAG_RESULTCODE is 2 and
     * TAG_SUCCESS is 1 despite the declaration order.
     */
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_SUCCESS = 1;
    public static final int TAG_MESSAGE = 3;
    public static final int TAG_SERVERTIME = 4;
    @ProtoField(type = Message.Datatype.BOOL, tag = 1)
    public Boolean success;
    @ProtoField(type = Message.Datatype.STRING, tag = 2)
    public String resultCode;
    @ProtoField(type = Message.Datatype.STRING, tag = 3)
    public String message;
    @ProtoField(type = Message.Datatype.STRING, tag = 4)
    public String serverTime;

    public GetServerTimeResPB() {
    }

    /**
     * Copies the four field references from the source; a null source leaves every field null.
     */
    public GetServerTimeResPB(GetServerTimeResPB getServerTimeResPB) {
        super();
        if (getServerTimeResPB != null) {
            this.success = getServerTimeResPB.success;
            this.resultCode = getServerTimeResPB.resultCode;
            this.message = getServerTimeResPB.message;
            this.serverTime = getServerTimeResPB.serverTime;
        }
    }

    /**
     * Tags other than 1 to 4 are ignored, and a value of the wrong type throws ClassCastException.
     * The return value allows chained calls.
     */
    public final GetServerTimeResPB fillTagValue(int i, Object obj) {
        switch (i) {
            case 1:
                this.success = (Boolean) obj;
                break;
            case 2:
                this.resultCode = (String) obj;
                break;
            case 3:
                this.message = (String) obj;
                break;
            case 4:
                this.serverTime = (String) obj;
                break;
        }
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetServerTimeResPB)) {
            return false;
        }
        GetServerTimeResPB getServerTimeResPB = (GetServerTimeResPB) obj;
        return equals(this.success, getServerTimeResPB.success) && equals(this.resultCode, getServerTimeResPB.resultCode) && equals(this.message, getServerTimeResPB.message) && equals(this.serverTime, getServerTimeResPB.serverTime);
    }

    @Override
    public final int hashCode() {
        // A cached 0 counts as not yet computed, so a message whose hash really is 0 recomputes it
        // on each call.
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Each step multiplies by 37 and adds the next field's hash, with null counting as 0. For
        // example, success true with all else null gives 1231*37*37*37 = 62353843.
        i = ((this.success != null ? this.success.hashCode() : 0) * 37) + (this.resultCode != null ? this.resultCode.hashCode() : 0);
        i = ((i * 37) + (this.message != null ? this.message.hashCode() : 0)) * 37;
        int hashCode = this.serverTime != null ? this.serverTime.hashCode() : 0;
        i += hashCode;
        this.hashCode = i;
        return i;
    }
}
