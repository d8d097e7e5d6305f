/*
 * Result that adds a Cplc object to the base code and message. The accessors are named getCplc and
 * setCplc, but the stored field is named data.
 */
package com.meizu.tsmagent.data.result;

import androidx.annotation.Keep;

import com.meizu.business.bean.Cplc;
import com.meizu.tsmagent.buscard.snbutils.GsonUtils;

@Keep
public class CplcResult extends BaseResult {

    @Keep
    private Cplc data;

    @Keep
    public CplcResult() {
        super();
    }

    @Keep
    public final Cplc getCplc() {
        return data;
    }

    @Keep
    public final void setCplc(Cplc data) {
        this.data = data;
    }

    @Keep
    @Override
    public String toString() {
        return GsonUtils.toJson(this, false);
    }
}
