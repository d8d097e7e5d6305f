/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.account.CheckAccountUniformityModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.account;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.account.CheckAccountUniformityCode;

public class CheckAccountUniformityModel extends BaseModel<CheckAccountUniformityCode> {
}
