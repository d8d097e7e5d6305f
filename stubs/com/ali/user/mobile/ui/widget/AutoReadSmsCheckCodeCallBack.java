// Stand-in for the login SDK's callback com.ali.user.mobile.ui.widget.AutoReadSmsCheckCodeCallBack:
// hears the check code that AutoReadSmsCheckCode found in an incoming SMS.
package com.ali.user.mobile.ui.widget;

public interface AutoReadSmsCheckCodeCallBack {
    void OnAutoReadSms(String code);
}
