// Stand-in for the login SDK's base screen com.ali.user.mobile.base.BaseActivity (older package):
// each screen names the app id it logs under (setAppId, called before the screen is built).
package com.ali.user.mobile.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    protected String mAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAppId();
        super.onCreate(savedInstanceState);
    }

    protected void setAppId() {
    }
}
