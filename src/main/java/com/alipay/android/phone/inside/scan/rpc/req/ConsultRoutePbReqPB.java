/*
 * Holds a route-consult request as a Wire protobuf message: a string type under tag 1 and three
 * string-to-string maps under tags 2 to 4, for decode data, product context and extra data. Fields
 * are public and start null, and nothing here assigns the DEFAULT_ constant. Equality and the
 * cached hash both walk the fields in tag order.
 */
package com.alipay.android.phone.inside.scan.rpc.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ConsultRoutePbReqPB extends Message {
    public static final String DEFAULT_PAITYPE = "";
    public static final int TAG_DECODEDATA = 2;
    public static final int TAG_EXTDATA = 4;
    public static final int TAG_PAITYPE = 1;
    public static final int TAG_PRODUCTCONTEXT = 3;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String paiType;
    @ProtoField(tag = 3)
    public MapStringString productContext;
    @ProtoField(tag = 2)
    public MapStringString decodeData;
    @ProtoField(tag = 4)
    public MapStringString extData;

    public ConsultRoutePbReqPB() {
    }

    /**
     * Shallow copy: the three MapStringString references are shared with other, so changing
     * entries through one object shows in the other. A null other leaves every field null.
     */
    public ConsultRoutePbReqPB(ConsultRoutePbReqPB other) {
        super();
        if (other != null) {
            this.paiType = other.paiType;
            this.decodeData = other.decodeData;
            this.productContext = other.productContext;
            this.extData = other.extData;
        }
    }

    /**
     * Sets the field for the given proto tag and returns this so calls can chain. An unknown tag
     * is ignored, and a value of the wrong type throws ClassCastException.
     */
    public final ConsultRoutePbReqPB fillTagValue(int tag, Object obj) {
        switch (tag) {
            case 1:
                this.paiType = (String) obj;
                break;
            case 2:
                this.decodeData = (MapStringString) obj;
                break;
            case 3:
                this.productContext = (MapStringString) obj;
                break;
            case 4:
                this.extData = (MapStringString) obj;
                break;
        }
        return this;
    }

    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConsultRoutePbReqPB)) {
            return false;
        }
        ConsultRoutePbReqPB consultRoutePbReqPB = (ConsultRoutePbReqPB) obj;
        // The maps are compared through MapStringString.equals, which checks the entry lists in
        // order. So the same pairs put in a different order make two requests unequal.
        if (!(equals(this.paiType, consultRoutePbReqPB.paiType) && equals(this.decodeData, consultRoutePbReqPB.decodeData) && equals(this.productContext, consultRoutePbReqPB.productContext) && equals(this.extData, consultRoutePbReqPB.extData))) {
            equal = false;
        }
        return equal;
    }

    public final int hashCode() {
        int fieldHash = 0;
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // With only paiType set to "a", this gives 97 * 37 = 3589, then 132793, then 4913341 as
        // the final hash.
        int hashCode = (this.paiType != null ? this.paiType.hashCode() : 0) * 37;
        if (this.decodeData != null) {
            fieldHash = this.decodeData.hashCode();
        }
        result = (hashCode + fieldHash) * 37;
        hashCode = this.productContext != null ? this.productContext.hashCode() : 0;
        result = (result + hashCode) * 37;
        fieldHash = this.extData != null ? this.extData.hashCode() : 0;
        result = result + fieldHash;
        this.hashCode = result;
        return result;
    }
}
