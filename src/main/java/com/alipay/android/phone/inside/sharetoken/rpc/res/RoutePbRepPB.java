/*
 * Holds the decoded reply of a route RPC as five nullable fields: success flag, result code, memo,
 * route infos and business type. Values arrive through Wire decoding via the field annotations, or
 * one at a time through fillTagValue, whose TAG_ numbers equal each field's annotation tag. equals
 * and hashCode both cover all five fields, and hashCode caches its result in the inherited
 * hashCode field, so a reply should not be changed once it has been hashed.
 */
package com.alipay.android.phone.inside.sharetoken.rpc.res;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RoutePbRepPB extends Message {

    /**
     * The code here never assigns these defaults, so a field left unset stays null rather than
     * taking its default.
     */
    public static final Boolean DEFAULT_SUCCESS = false;
    public static final Integer DEFAULT_RESULTCODE = 10004;
    public static final String DEFAULT_MEMO = "人气太旺啦，稍后再试试";
    public static final String DEFAULT_ROUTEINFOS = "";
    public static final String DEFAULT_BIZTYPE = "";

    public static final int TAG_SUCCESS = 1;
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_MEMO = 3;
    public static final int TAG_ROUTEINFOS = 4;
    public static final int TAG_BIZTYPE = 5;

    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean success;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer resultCode;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String memo;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public String routeInfos;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public String bizType;

    /**
     * Shares the source's field references, which is harmless because Boolean, Integer and String
     * are immutable; a null source gives a reply with every field null.
     */
    public RoutePbRepPB(RoutePbRepPB message) {
        super();
        if (message == null) return;
        this.success = message.success;
        this.resultCode = message.resultCode;
        this.memo = message.memo;
        this.routeInfos = message.routeInfos;
        this.bizType = message.bizType;
    }

    public RoutePbRepPB() {
    }

    /**
     * Unknown tags are ignored, a value of the wrong type for a known tag throws
     * ClassCastException, and this is returned so calls can be chained.
     */
    public final RoutePbRepPB fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_SUCCESS:
                this.success = (Boolean) value;
                break;
            case TAG_RESULTCODE:
                this.resultCode = (Integer) value;
                break;
            case TAG_MEMO:
                this.memo = (String) value;
                break;
            case TAG_ROUTEINFOS:
                this.routeInfos = (String) value;
                break;
            case TAG_BIZTYPE:
                this.bizType = (String) value;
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
        if (!(other instanceof RoutePbRepPB)) {
            return false;
        }
        RoutePbRepPB r = (RoutePbRepPB) other;
        return equals(success, r.success)
            && equals(resultCode, r.resultCode)
            && equals(memo, r.memo)
            && equals(routeInfos, r.routeInfos)
            && equals(bizType, r.bizType);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.hashCode;
        // Zero means not yet computed, so a hash that really is zero, as with all fields null, is
        // recomputed on each call. Example: success true and the rest null gives 1231, 45547,
        // 1685239, 62353843, and the last step overflows to -1987875105.
        if (hashCode == 0) {
            hashCode = 0;

            hashCode = hashCode * 37 + (success != null ? success.hashCode() : 0);

            hashCode = hashCode * 37 + (resultCode != null ? resultCode.hashCode() : 0);

            hashCode = hashCode * 37 + (memo != null ? memo.hashCode() : 0);

            hashCode = hashCode * 37 + (routeInfos != null ? routeInfos.hashCode() : 0);

            hashCode = hashCode * 37 + (bizType != null ? bizType.hashCode() : 0);

            this.hashCode = hashCode;
        }
        return hashCode;
    }
}
