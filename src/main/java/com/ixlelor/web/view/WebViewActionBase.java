/*
 * Base for bridge actions: getActionName traces the call with its tag, runs execute, records data
 * in the debug dialog and returns it, so a subclass overrides execute and sets data. handle
 * forwards non-empty responses to the controller. The dialog and toast helpers move UI work onto
 * the main thread through FqlPaySDK's main handler.
 */
package com.ixlelor.web.view;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.tools.AppSettingsOpener;
import com.ixlelor.tools.ContextUtils;
import com.ixlelor.tools.ToastUtil;
import com.ixlelor.view.CustomAlertDialog;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.base.WebAction;
import com.ixlelor.web.debug.DebugDialog;

public class WebViewActionBase extends WebAction {

    public WebViewActionBase(JsController controller, int type) {
        super(controller, type);
    }

    @Override
    public String getActionName() {

        logH5Call();

        // With the default execute nothing changes data, so the value returned is whatever data
        // already held.
        execute();


        // 调试模式下显示返回给H5的结果
        DebugDialog.getInstance().addLog("返回结果", data);

        return data;
    }


    @Override
    protected void execute() {
        // 默认不处理
    }

    @Override
    public void handle(final Object response, final String tag) {
        // A null response, or one whose text is empty such as "", is dropped and never reaches the
        // controller.
        if (response == null || TextUtils.isEmpty(response.toString())) {
            return;
        }

        this.controller.handleMessage(response, tag);
    }

    @Override
    public void onDataChanged(final String data) {
        // Traces data under TYPE_CALL_H5, a different tag from the TYPE_H5_CALL traces in
        // logH5Call, so the two kinds stay apart in the log.
        ErrorLogger.trace("TYPE_CALL_H5", this.getClass().getSimpleName() + "(" + data + ")");
    }

    private void logH5Call() {
        ErrorLogger.trace("TYPE_H5_CALL", this.getClass().getSimpleName() + "(" + tag + ")");
    }

    /**
     * 弹出alert对话框，交给ui线程处理
     *
     * @param message 提示信息
     */
    protected void showAlert(final String message) {
        if (!TextUtils.isEmpty(message)) {
            FqlPaySDK.getMainHandler().post(new Runnable() {

                @Override
                public void run() {

                    // Checked inside the posted task because the task runs later, when the
                    // activity may no longer be valid for building a dialog.
                    if (ContextUtils.isContextInvalid(activity)) {
                        return;
                    }
                    new CustomAlertDialog.Builder(activity)//
                            .setMessage(message)//
                            .setPositiveButton("确定", null)//
                            .setCancelable(true)//
                            .setCanceledOnTouchOutside(false)
                            .create()//
                            .show();//

                }
            });
        }
    }

    /**
     * 弹出引导到设置页面的提示框
     *
     * @param message 提示信息
     */
    protected void showPermissionDialog(final String message) {

        // Unlike showAlert there is no empty-message check, and the dialog cannot be dismissed by
        // back or by an outside touch, so the user must pick one of the two buttons.
        FqlPaySDK.getMainHandler().post(new Runnable() {

            @Override
            public void run() {

                if (ContextUtils.isContextInvalid(activity)) {
                    return;
                }
                new CustomAlertDialog.Builder(activity)//
                        .setMessage(message)//
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    // If the settings screen cannot be opened, the error text is
                                    // shown in a short toast, which posts again to the main
                                    // handler.
                                    AppSettingsOpener.open(activity);
                                } catch (Throwable e) {
                                    showShortToast("无法跳转设置页面\n" + e.getMessage());
                                }

                            }
                        })//
                        .setNegativeButton("取消", null)//
                        .setCancelable(false)//
                        .setCanceledOnTouchOutside(false)
                        .create()//
                        .show();//

            }
        });

    }

    /**
     * 弹出短时间的Toast消息
     *
     * @param message 提示信息
     */
    protected void showShortToast(final String message) {
        FqlPaySDK.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Uses the SDK context rather than the activity, so the toast does not depend on
                // the activity still being valid.
                ToastUtil.show(FqlPaySDK.getContext(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 弹出长时间的Toast消息
     *
     * @param message 提示信息
     */
    protected void showLongToast(final String message) {
        FqlPaySDK.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                ToastUtil.show(FqlPaySDK.getContext(), message, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 获取主线程Handler
     *
     * @return 主线程的Handler实例
     */
    protected static Handler getMainHandler() {
        return FqlPaySDK.getMainHandler();
    }

    /**
     * 在主线程执行任务
     *
     * @param r 要执行的任务
     */
    protected static void runOnMainThread(Runnable r) {
        if (r == null) {
            return;
        }
        // When already on the main looper the task runs inline and finishes before this returns;
        // otherwise it is posted and runs later, so callers cannot assume it has finished.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            FqlPaySDK.getMainHandler().post(r);
        }
    }

}
