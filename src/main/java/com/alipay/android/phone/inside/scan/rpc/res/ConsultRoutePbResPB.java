/*
 * Holds the route-consult reply as a Wire message under tags 1 to 7: a success flag and integer
 * result code, a memo, two flags on route risk and support, a MapStringString of support
 * parameters and a string of recommended channels. The map type is reused from the request
 * package. Fields start null. The DEFAULT_ constants such as false and 0 are never written into
 * the fields by this class, so readers see null for anything unset. Equality and the cached hash
 * walk the fields in tag order, not declaration order.
 */
package com.alipay.android.phone.inside.scan.rpc.res;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import com.alipay.android.phone.inside.scan.rpc.req.MapStringString;

public final class ConsultRoutePbResPB extends Message {
    public static final String DEFAULT_MEMO = "";
    public static final int TAG_MEMO = 3;
    public static final int TAG_RECOMMENDCHANNELS = 7;
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_ROUTEHASRISK = 4;
    public static final int TAG_ROUTESUPPORT = 5;
    public static final int TAG_SUCCESS = 1;
    public static final int TAG_SUPPORTPARAMS = 6;
    public static final Boolean DEFAULT_ROUTEHASRISK = Boolean.valueOf(false);
    public static final Boolean DEFAULT_ROUTESUPPORT = Boolean.valueOf(false);
    public static final Integer DEFAULT_RESULTCODE = Integer.valueOf(0);
    public static final String DEFAULT_RECOMMENDCHANNELS = "";
    public static final Boolean DEFAULT_SUCCESS = Boolean.valueOf(false);
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String memo;
    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean routeHasRisk;
    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean routeSupport;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public String recommendChannels;
    @ProtoField(tag = 6)
    public MapStringString supportParams;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer resultCode;
    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean success;

    public ConsultRoutePbResPB() {
    }

    /**
     * Copies field references only, so supportParams stays shared with other. The boxed and string
     * values cannot be changed, so sharing them has no effect. A null other leaves every field
     * null.
     */
    public ConsultRoutePbResPB(ConsultRoutePbResPB other) {
        super();
        if (other != null) {
            this.success = other.success;
            this.resultCode = other.resultCode;
            this.memo = other.memo;
            this.routeHasRisk = other.routeHasRisk;
            this.routeSupport = other.routeSupport;
            this.supportParams = other.supportParams;
            this.recommendChannels = other.recommendChannels;
        }
    }

    /**
     * Dispatches on the proto tag. Tags outside 1 to 7 are ignored, and the object is returned
     * either way so calls can chain.
     */
    public final ConsultRoutePbResPB fillTagValue(int tag, Object obj) {
        switch (tag) {
            case 1:
                this.success = (Boolean) obj;
                break;
            case 2:
                this.resultCode = (Integer) obj;
                break;
            case 3:
                this.memo = (String) obj;
                break;
            case 4:
                this.routeHasRisk = (Boolean) obj;
                break;
            case 5:
                this.routeSupport = (Boolean) obj;
                break;
            case 6:
                this.supportParams = (MapStringString) obj;
                break;
            case 7:
                this.recommendChannels = (String) obj;
                break;
        }
        return this;
    }

    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConsultRoutePbResPB)) {
            return false;
        }
        ConsultRoutePbResPB consultRoutePbResPB = (ConsultRoutePbResPB) obj;
        // supportParams compares its entry lists in order, so two replies with the same parameters
        // added in a different order are unequal.
        if (!(equals(this.success, consultRoutePbResPB.success) && equals(this.resultCode, consultRoutePbResPB.resultCode) && equals(this.memo, consultRoutePbResPB.memo) && equals(this.routeHasRisk, consultRoutePbResPB.routeHasRisk) && equals(this.routeSupport, consultRoutePbResPB.routeSupport) && equals(this.supportParams, consultRoutePbResPB.supportParams) && equals(this.recommendChannels, consultRoutePbResPB.recommendChannels))) {
            equal = false;
        }
        return equal;
    }

    public final int hashCode() {
        int channelsHash = 0;
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Each step multiplies the running value by 37 and adds the next field hash, with null
        // counting as 0. A reply with only resultCode set to 0 hashes to 0, because Integer 0
        // hashes to 0. Since 0 also marks an empty cache, that value is recomputed on every call.
        int hashCode = (this.success != null ? this.success.hashCode() : 0) * 37;
        hashCode += this.resultCode != null ? this.resultCode.hashCode() : 0;
        hashCode *= 37;
        hashCode = (this.memo != null ? this.memo.hashCode() : 0) + hashCode;
        hashCode *= 37;
        hashCode = (this.routeHasRisk != null ? this.routeHasRisk.hashCode() : 0) + hashCode;
        hashCode *= 37;
        hashCode = (this.routeSupport != null ? this.routeSupport.hashCode() : 0) + hashCode;
        hashCode *= 37;
        hashCode = (this.supportParams != null ? this.supportParams.hashCode() : 0) + hashCode;
        hashCode *= 37;
        if (this.recommendChannels != null) {
            channelsHash = this.recommendChannels.hashCode();
        }
        result = hashCode + channelsHash;
        this.hashCode = result;
        return result;
    }
}
