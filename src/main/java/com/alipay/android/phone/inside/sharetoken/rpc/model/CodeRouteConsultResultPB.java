/*
 * Defines the Wire protobuf message for the reply to a code-route consult: two booleans, an int32
 * result code and six strings, tagged 1 to 9. It follows the request message's pattern. The public
 * fields are filled directly, by copy or through fillTagValue. Equality runs over all nine fields,
 * and the hash is folded in tag order and cached on first use.
 */
package com.alipay.android.phone.inside.sharetoken.rpc.model;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CodeRouteConsultResultPB extends Message {

    /**
     * The shown code never writes these defaults into the fields, so a reply without a field
     * leaves it null; unboxing a null success, resultCode or tokenValid throws
     * NullPointerException.
     */
    public static final Boolean DEFAULT_SUCCESS = false;

    public static final Integer DEFAULT_RESULTCODE = 10004;

    public static final String DEFAULT_MEMO = "人气太旺啦，稍后再试试";

    public static final Boolean DEFAULT_TOKENVALID = false;

    public static final String DEFAULT_BIZTYPE = "";

    public static final String DEFAULT_TITLE = "";

    public static final String DEFAULT_DESC = "";

    public static final String DEFAULT_ICON = "";

    public static final String DEFAULT_LINK = "";

    /**
     * These are the field numbers on the wire and the cases fillTagValue handles.
     */
    public static final int TAG_SUCCESS = 1;
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_MEMO = 3;
    public static final int TAG_TOKENVALID = 4;
    public static final int TAG_BIZTYPE = 5;
    public static final int TAG_TITLE = 6;
    public static final int TAG_DESC = 7;
    public static final int TAG_ICON = 8;
    public static final int TAG_LINK = 9;

    /**
     * Each annotation fixes the field's tag and protobuf type; null means the field is absent.
     */
    @ProtoField(type = Message.Datatype.BOOL, tag = TAG_SUCCESS)
    public Boolean success;

    @ProtoField(type = Message.Datatype.INT32, tag = TAG_RESULTCODE)
    public Integer resultCode;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_MEMO)
    public String memo;

    @ProtoField(type = Message.Datatype.BOOL, tag = TAG_TOKENVALID)
    public Boolean tokenValid;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_BIZTYPE)
    public String bizType;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_TITLE)
    public String title;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_DESC)
    public String desc;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_ICON)
    public String icon;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_LINK)
    public String link;

    /**
     * Copies all nine field references; a null source leaves every field null.
     */
    public CodeRouteConsultResultPB(CodeRouteConsultResultPB codeRouteConsultResultPB) {
        super();
        if (codeRouteConsultResultPB != null) {
            this.success = codeRouteConsultResultPB.success;
            this.resultCode = codeRouteConsultResultPB.resultCode;
            this.memo = codeRouteConsultResultPB.memo;
            this.tokenValid = codeRouteConsultResultPB.tokenValid;
            this.bizType = codeRouteConsultResultPB.bizType;
            this.title = codeRouteConsultResultPB.title;
            this.desc = codeRouteConsultResultPB.desc;
            this.icon = codeRouteConsultResultPB.icon;
            this.link = codeRouteConsultResultPB.link;
        }
    }

    public CodeRouteConsultResultPB() {
    }

    /**
     * Assigns the field for the given tag and returns this, and ignores unknown tags. The value
     * must match the tag's type: tags 1 and 4 take Boolean, tag 2 Integer and the rest String,
     * otherwise ClassCastException is thrown.
     */
    public final CodeRouteConsultResultPB fillTagValue(int tag, Object value) {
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
            case TAG_TOKENVALID:
                this.tokenValid = (Boolean) value;
                break;
            case TAG_BIZTYPE:
                this.bizType = (String) value;
                break;
            case TAG_TITLE:
                this.title = (String) value;
                break;
            case TAG_DESC:
                this.desc = (String) value;
                break;
            case TAG_ICON:
                this.icon = (String) value;
                break;
            case TAG_LINK:
                this.link = (String) value;
                break;
        }
        return this;
    }

    /**
     * Value equality over all nine fields through the inherited helper; because the class is
     * final, passing instanceof means the same class.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CodeRouteConsultResultPB)) {
            return false;
        }

        CodeRouteConsultResultPB codeRouteConsultResultPB = (CodeRouteConsultResultPB) obj;
        return equals(this.success, codeRouteConsultResultPB.success) && equals(this.resultCode, codeRouteConsultResultPB.resultCode) && equals(this.memo, codeRouteConsultResultPB.memo) && equals(this.tokenValid, codeRouteConsultResultPB.tokenValid) && equals(this.bizType, codeRouteConsultResultPB.bizType) && equals(this.title, codeRouteConsultResultPB.title) && equals(this.desc, codeRouteConsultResultPB.desc) && equals(this.icon, codeRouteConsultResultPB.icon) && equals(this.link, codeRouteConsultResultPB.link);
    }

    /**
     * Returns the cached value when nonzero; a hash of exactly 0 is recomputed on each call, and
     * later field writes do not reset the cache.
     */
    public final int hashCode() {
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }

        int linkHash = 0;
        // Each step is (acc + fieldHash) * 37 with wrapping int math and 0 for null; with only
        // icon set to a string of hash h, the result is h * 37.
        int hashCode = (this.success != null ? this.success.hashCode() : 0) * 37;
        int hashCode2 = (hashCode + (this.resultCode != null ? this.resultCode.hashCode() : 0)) * 37;
        int hashCode3 = (hashCode2 + (this.memo != null ? this.memo.hashCode() : 0)) * 37;
        int hashCode4 = (hashCode3 + (this.tokenValid != null ? this.tokenValid.hashCode() : 0)) * 37;
        int hashCode5 = (hashCode4 + (this.bizType != null ? this.bizType.hashCode() : 0)) * 37;
        int hashCode6 = (hashCode5 + (this.title != null ? this.title.hashCode() : 0)) * 37;
        int hashCode7 = (hashCode6 + (this.desc != null ? this.desc.hashCode() : 0)) * 37;
        int hashCode8 = (hashCode7 + (this.icon != null ? this.icon.hashCode() : 0)) * 37;
        // link, the last tag, is added without a final multiplication by 37.
        if (this.link != null) {
            linkHash = this.link.hashCode();
        }
        int result = hashCode8 + linkHash;
        this.hashCode = result;
        return result;
    }

}
