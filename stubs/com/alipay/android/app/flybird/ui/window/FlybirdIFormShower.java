// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.window.FlybirdIFormShower: what
// shows a trade's current page (loading view, input mask, page callbacks, activities it opens).
package com.alipay.android.app.flybird.ui.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface FlybirdIFormShower {
    Activity getShowerActivity();

    void showLoading();

    void showLoading(String text);

    void dismissLoading();

    void addMaskView();

    void removeMaskView();

    void setAnimMode(int mode);

    void onBncbBack(String callback);

    void openActivity(Intent intent, Bundle options);
}
