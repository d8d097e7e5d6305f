/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.request.SwitchChannelModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.request;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.code.SwitchChannelCode;

public class SwitchChannelModel extends BaseModel<SwitchChannelCode> {
}
