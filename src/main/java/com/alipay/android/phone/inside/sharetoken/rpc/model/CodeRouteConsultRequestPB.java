/*
 * Defines a Wire protobuf message that holds ten optional string fields of a code-route consult
 * request, bound to field tags 1 to 10. Values arrive in one of three ways: by direct writes to
 * the public fields, by copying another instance, or one tag at a time through fillTagValue.
 * Equality compares all ten fields. hashCode folds them in tag order and caches the result in the
 * inherited hashCode field, so fields should be set before the first hashCode call.
 */
package com.alipay.android.phone.inside.sharetoken.rpc.model;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CodeRouteConsultRequestPB extends Message {

    /**
     * The shown code never assigns these defaults to the fields, so an unset field stays null; the
     * constants only name the value a reader would use in its place.
     */
    public static final String DEFAULT_USERID = "";

    public static final String DEFAULT_APDID = "";

    public static final String DEFAULT_PRODUCTID = "";

    public static final String DEFAULT_PRODUCTVERSION = "";

    public static final String DEFAULT_TOKEN = "";

    public static final String DEFAULT_CODETYPE = "";

    public static final String DEFAULT_CHANNELID = "";

    public static final String DEFAULT_EXTDATA = "";

    public static final String DEFAULT_CLIENTCONTEXT = "";

    public static final String DEFAULT_PACKAGENAMES = "";

    /**
     * These are the protobuf field numbers on the wire and the keys fillTagValue switches on;
     * renumbering one breaks reading data encoded under the old number.
     */
    public static final int TAG_USERID = 1;
    public static final int TAG_APDID = 2;
    public static final int TAG_PRODUCTID = 3;
    public static final int TAG_PRODUCTVERSION = 4;
    public static final int TAG_TOKEN = 5;
    public static final int TAG_CODETYPE = 6;
    public static final int TAG_CHANNELID = 7;
    public static final int TAG_EXTDATA = 8;
    public static final int TAG_CLIENTCONTEXT = 9;
    public static final int TAG_PACKAGENAMES = 10;
    /**
     * Each annotation binds the field to its tag as a protobuf string, and a null field counts as
     * absent.
     */
    @ProtoField(type = Message.Datatype.STRING, tag = TAG_USERID)
    public String userId;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_APDID)
    public String apdid;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_PRODUCTID)
    public String productId;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_PRODUCTVERSION)
    public String productVersion;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_TOKEN)
    public String token;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_CODETYPE)
    public String codeType;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_CHANNELID)
    public String channelId;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_EXTDATA)
    public String extData;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_CLIENTCONTEXT)
    public String clientContext;

    @ProtoField(type = Message.Datatype.STRING, tag = TAG_PACKAGENAMES)
    public String packageNames;

    /**
     * Copies each field reference from the source; a null source gives a message with all fields
     * null, as the no-arg constructor does.
     */
    public CodeRouteConsultRequestPB(CodeRouteConsultRequestPB codeRouteConsultRequestPB) {
        super();
        if (codeRouteConsultRequestPB != null) {
            this.userId = codeRouteConsultRequestPB.userId;
            this.apdid = codeRouteConsultRequestPB.apdid;
            this.productId = codeRouteConsultRequestPB.productId;
            this.productVersion = codeRouteConsultRequestPB.productVersion;
            this.token = codeRouteConsultRequestPB.token;
            this.codeType = codeRouteConsultRequestPB.codeType;
            this.channelId = codeRouteConsultRequestPB.channelId;
            this.extData = codeRouteConsultRequestPB.extData;
            this.clientContext = codeRouteConsultRequestPB.clientContext;
            this.packageNames = codeRouteConsultRequestPB.packageNames;
        }
    }

    public CodeRouteConsultRequestPB() {
    }

    /**
     * Sets the field whose tag matches and returns this so calls can chain; an unknown tag falls
     * through the switch and changes nothing. A non-String value for a known tag throws
     * ClassCastException, and null clears the field.
     */
    public final CodeRouteConsultRequestPB fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_USERID:
                this.userId = (String) value;
                break;
            case TAG_APDID:
                this.apdid = (String) value;
                break;
            case TAG_PRODUCTID:
                this.productId = (String) value;
                break;
            case TAG_PRODUCTVERSION:
                this.productVersion = (String) value;
                break;
            case TAG_TOKEN:
                this.token = (String) value;
                break;
            case TAG_CODETYPE:
                this.codeType = (String) value;
                break;
            case TAG_CHANNELID:
                this.channelId = (String) value;
                break;
            case TAG_EXTDATA:
                this.extData = (String) value;
                break;
            case TAG_CLIENTCONTEXT:
                this.clientContext = (String) value;
                break;
            case TAG_PACKAGENAMES:
                this.packageNames = (String) value;
                break;
        }
        return this;
    }

    /**
     * Equal only when the other object is this final class and all ten fields match pairwise
     * through the inherited two-argument equals helper.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CodeRouteConsultRequestPB)) {
            return false;
        }

        CodeRouteConsultRequestPB codeRouteConsultRequestPB = (CodeRouteConsultRequestPB) obj;
        return equals(this.userId, codeRouteConsultRequestPB.userId) && equals(this.apdid, codeRouteConsultRequestPB.apdid) && equals(this.productId, codeRouteConsultRequestPB.productId) && equals(this.productVersion, codeRouteConsultRequestPB.productVersion) && equals(this.token, codeRouteConsultRequestPB.token) && equals(this.codeType, codeRouteConsultRequestPB.codeType) && equals(this.channelId, codeRouteConsultRequestPB.channelId) && equals(this.extData, codeRouteConsultRequestPB.extData) && equals(this.clientContext, codeRouteConsultRequestPB.clientContext) && equals(this.packageNames, codeRouteConsultRequestPB.packageNames);
    }

    /**
     * A stored nonzero hash is returned at once. Zero means not yet computed, so a message whose
     * hash comes out as 0 is recomputed on every call, and field writes after the first call do
     * not refresh the cache.
     */
    public final int hashCode() {
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }

        int packageNamesHash = 0;
        // Each step is (acc + fieldHash) * 37, with a null field adding 0 and int overflow
        // wrapping; with only clientContext set to a string of hash h, the result is h * 37.
        int hashCode = (this.userId != null ? this.userId.hashCode() : 0) * 37;
        int hashCode2 = (hashCode + (this.apdid != null ? this.apdid.hashCode() : 0)) * 37;
        int hashCode3 = (hashCode2 + (this.productId != null ? this.productId.hashCode() : 0)) * 37;
        int hashCode4 = (hashCode3 + (this.productVersion != null ? this.productVersion.hashCode() : 0)) * 37;
        int hashCode5 = (hashCode4 + (this.token != null ? this.token.hashCode() : 0)) * 37;
        int hashCode6 = (hashCode5 + (this.codeType != null ? this.codeType.hashCode() : 0)) * 37;
        int hashCode7 = (hashCode6 + (this.channelId != null ? this.channelId.hashCode() : 0)) * 37;
        int hashCode8 = (hashCode7 + (this.extData != null ? this.extData.hashCode() : 0)) * 37;
        int hashCode9 = (hashCode8 + (this.clientContext != null ? this.clientContext.hashCode() : 0)) * 37;
        // The last field is added without the * 37 step, so with only packageNames set the result
        // is its own hash.
        if (this.packageNames != null) {
            packageNamesHash = this.packageNames.hashCode();
        }
        int result = hashCode9 + packageNamesHash;
        this.hashCode = result;
        return result;
    }

}
