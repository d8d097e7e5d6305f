/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.request.LoginOutModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.request;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.code.LogoutCode;

public class LoginOutModel extends BaseModel<LogoutCode> {
}
