/*
 * Wire protobuf message carrying seven string fields: tid, user id, Havana id, product id and
 * version, shake code and code type. fillTagValue assigns one field by its proto tag, and the copy
 * constructor copies all seven. equals and hashCode cover every field, with the hash cached in the
 * inherited hashCode field.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class InvalidRpcRequestPB extends Message {

    public static final String DEFAULT_TID = "";
    public static final String DEFAULT_USERID = "";
    public static final String DEFAULT_HAVANAID = "";
    public static final String DEFAULT_PRODUCTID = "";
    public static final String DEFAULT_PRODUCTVERSION = "";
    public static final String DEFAULT_SHAKECODE = "";
    public static final String DEFAULT_CODETYPE = "";
    public static final int TAG_TID = 1;
    public static final int TAG_USERID = 2;
    public static final int TAG_HAVANAID = 3;
    public static final int TAG_PRODUCTID = 4;
    public static final int TAG_PRODUCTVERSION = 5;
    public static final int TAG_SHAKECODE = 6;
    public static final int TAG_CODETYPE = 7;
    /**
     * Tags run 1 to 7 in declaration order and equal the TAG_ constants above.
     */
    @ProtoField(type = Message.Datatype.STRING, tag = 1)
    public String tid;
    @ProtoField(type = Message.Datatype.STRING, tag = 2)
    public String userId;
    @ProtoField(type = Message.Datatype.STRING, tag = 3)
    public String havanaId;
    @ProtoField(type = Message.Datatype.STRING, tag = 4)
    public String productId;
    @ProtoField(type = Message.Datatype.STRING, tag = 5)
    public String productVersion;
    @ProtoField(type = Message.Datatype.STRING, tag = 6)
    public String shakeCode;
    @ProtoField(type = Message.Datatype.STRING, tag = 7)
    public String codeType;

    public InvalidRpcRequestPB() {
    }

    /**
     * A null source gives an empty message with every field null.
     */
    public InvalidRpcRequestPB(InvalidRpcRequestPB invalidRpcRequestPB) {
        super();
        if (invalidRpcRequestPB != null) {
            this.tid = invalidRpcRequestPB.tid;
            this.userId = invalidRpcRequestPB.userId;
            this.havanaId = invalidRpcRequestPB.havanaId;
            this.productId = invalidRpcRequestPB.productId;
            this.productVersion = invalidRpcRequestPB.productVersion;
            this.shakeCode = invalidRpcRequestPB.shakeCode;
            this.codeType = invalidRpcRequestPB.codeType;
        }
    }

    /**
     * Unknown tags are ignored, and non-String values throw ClassCastException. Returns this for
     * chaining.
     */
    public final InvalidRpcRequestPB fillTagValue(int i, Object obj) {
        switch (i) {
            case 1:
                this.tid = (String) obj;
                break;
            case 2:
                this.userId = (String) obj;
                break;
            case 3:
                this.havanaId = (String) obj;
                break;
            case 4:
                this.productId = (String) obj;
                break;
            case 5:
                this.productVersion = (String) obj;
                break;
            case 6:
                this.shakeCode = (String) obj;
                break;
            case 7:
                this.codeType = (String) obj;
                break;
        }
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InvalidRpcRequestPB)) {
            return false;
        }
        InvalidRpcRequestPB invalidRpcRequestPB = (InvalidRpcRequestPB) obj;
        // All seven fields must match; the order of checks only affects how early a mismatch stops
        // the comparison.
        return equals(this.tid, invalidRpcRequestPB.tid) && equals(this.userId, invalidRpcRequestPB.userId) && equals(this.havanaId, invalidRpcRequestPB.havanaId) && equals(this.productId, invalidRpcRequestPB.productId) && equals(this.productVersion, invalidRpcRequestPB.productVersion) && equals(this.shakeCode, invalidRpcRequestPB.shakeCode) && equals(this.codeType, invalidRpcRequestPB.codeType);
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed, so a hash that really comes out as 0 is recomputed on each
        // call.
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // The steps below form one chain h = h*37 + field hash over tid, userId, havanaId,
        // productId, productVersion, shakeCode and codeType, with nulls counting as 0. i and
        // hashCode swap roles as the running total. For example, only codeType "a" set gives 97,
        // and only shakeCode "a" set gives 97*37 = 3589.
        i = ((this.tid != null ? this.tid.hashCode() : 0) * 37) + (this.userId != null ? this.userId.hashCode() : 0);
        i = ((i * 37) + (this.havanaId != null ? this.havanaId.hashCode() : 0)) * 37;
        int hashCode = this.productId != null ? this.productId.hashCode() : 0;
        i += hashCode;
        hashCode = ((i * 37) + (this.productVersion != null ? this.productVersion.hashCode() : 0)) * 37;
        i = this.shakeCode != null ? this.shakeCode.hashCode() : 0;
        hashCode += i;
        // Overflow wraps silently under Java int arithmetic.
        i = ((hashCode * 37) + (this.codeType != null ? this.codeType.hashCode() : 0));
        this.hashCode = i;
        return i;
    }
}
