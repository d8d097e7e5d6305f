/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.account.AccountLogoutModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.account;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.account.AccountLogoutCode;

public class AccountLogoutModel extends BaseModel<AccountLogoutCode> {
}
