/*
 * Wire protobuf message holding a success flag, a result code and a result message. fillTagValue
 * sets one field by tag, and equals and hashCode cover all three fields, with the hash cached once
 * computed.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class InvalidRpcResultPB extends Message {

    public static final Boolean DEFAULT_SUCCESS = false;
    public static final String DEFAULT_RESULTCODE = "";
    public static final String DEFAULT_RESULTMSG = "";
    /**
     * Tag constants match the ProtoField tags below; success is tag 1 even though its constant is
     * declared second.
     */
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_SUCCESS = 1;
    public static final int TAG_RESULTMSG = 3;
    @ProtoField(type = Message.Datatype.BOOL, tag = 1)
    public Boolean success;
    @ProtoField(type = Message.Datatype.STRING, tag = 2)
    public String resultCode;
    @ProtoField(type = Message.Datatype.STRING, tag = 3)
    public String resultMsg;

    public InvalidRpcResultPB() {
    }

    public InvalidRpcResultPB(InvalidRpcResultPB invalidRpcResultPB) {
        super();
        if (invalidRpcResultPB != null) {
            this.success = invalidRpcResultPB.success;
            this.resultCode = invalidRpcResultPB.resultCode;
            this.resultMsg = invalidRpcResultPB.resultMsg;
        }
    }

    /**
     * Tags other than 1 to 3 are ignored, and a mismatched value type throws ClassCastException.
     */
    public final InvalidRpcResultPB fillTagValue(int i, Object obj) {
        switch (i) {
            case 1:
                this.success = (Boolean) obj;
                break;
            case 2:
                this.resultCode = (String) obj;
                break;
            case 3:
                this.resultMsg = (String) obj;
                break;
        }
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InvalidRpcResultPB)) {
            return false;
        }
        InvalidRpcResultPB invalidRpcResultPB = (InvalidRpcResultPB) obj;
        return equals(this.success, invalidRpcResultPB.success) && equals(this.resultCode, invalidRpcResultPB.resultCode) && equals(this.resultMsg, invalidRpcResultPB.resultMsg);
    }

    @Override
    public final int hashCode() {
        // A cached 0 is read as not computed, so a zero hash is recomputed on each call.
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // With success false and a null code and message, this gives 1237*37*37 = 1693453.
        i = ((this.success != null ? this.success.hashCode() : 0) * 37) + (this.resultCode != null ? this.resultCode.hashCode() : 0);
        i = (i * 37) + (this.resultMsg != null ? this.resultMsg.hashCode() : 0);
        this.hashCode = i;
        return i;
    }
}
