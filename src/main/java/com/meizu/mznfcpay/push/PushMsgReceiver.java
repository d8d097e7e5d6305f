/*
 * Receives push SDK callbacks. onMessage first offers each message to the update component, and
 * only messages it does not claim go to PushMsgHandler.dispatch, which starts PushMsgService with
 * the raw string. Both registration callbacks stop the update component, while the unregister,
 * tag, alias, switch and notification callbacks only log.
 */
package com.meizu.mznfcpay.push;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.update.component.UpdateLauncher;

/**
 * The push message receiver
 */
public class PushMsgReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegister(Context context, String pushId) {
        Logger.of("PushMsgReceiver").debug("onRegister: pushid = " + pushId);
        // onRegisterStatus makes the same call, so either registration path stops the update
        // component.
        UpdateLauncher.stopUpdate(context);
    }

    @Override
    public void onMessage(Context context, String pushMsg) {
        // A true result means the update component consumed the message, so it must not be
        // dispatched again as a payment push.
        if (UpdateLauncher.handleUpdateUrl(context, pushMsg)) {
            // Return if it is the push message of update service.
            return;
        }

        Logger.of("PushMsgReceiver").debug("onMessage: pushMsg = " + pushMsg);
        // dispatch drops a null context or an empty message with a warning, so no service is
        // started in those cases.
        PushMsgHandler.dispatch(context, pushMsg);
    }

    @Override
    public void onUnRegister(Context context, boolean registered) {
        Logger.of("PushMsgReceiver").debug("onUnRegister: res = " + registered);
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        Logger.of("PushMsgReceiver").debug("onUpdateNotificationBuilder");
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Logger.of("PushMsgReceiver").info("onUnRegisterStatus " + pushSwitchStatus);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Logger.of("PushMsgReceiver").debug("onRegisterStatus: registerStatus: pushid = " + registerStatus.getPushId());
        UpdateLauncher.stopUpdate(context);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Logger.of("PushMsgReceiver").info("onUnRegisterStatus " + unRegisterStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Logger.of("PushMsgReceiver").info("onSubTagsStatus " + subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Logger.of("PushMsgReceiver").info("onSubAliasStatus " + subAliasStatus);
    }
}
