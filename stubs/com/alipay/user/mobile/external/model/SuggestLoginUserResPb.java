// Stand-in for the login SDK's gateway reply com.alipay.user.mobile.external.model.SuggestLoginUserResPb
// (answer to ali.user.gw.suggestLoginUser.pb); no code reads its fields.
package com.alipay.user.mobile.external.model;

public final class SuggestLoginUserResPb {
}
