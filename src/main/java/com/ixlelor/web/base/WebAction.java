/*
 * Base for one handler of a web page command, bound to a JsController and to an action id. The
 * constructor takes the Activity from the controller's Context. allocRequestCode gets a fresh code
 * from the controller and stores this action under it, so results for that code can find it.
 * setData stores a value and then calls the onDataChanged hook. The chaining setters return this,
 * cast to the caller's type.
 */
package com.ixlelor.web.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * <pre>
 *  用于处理JS命令的基类.
 *
 *  所有需要处理JS命令的类,都可以继承此类
 * </pre>
 */
public abstract class WebAction {

    protected String tag = "";
    //传输内容的容器
    protected String data = "";

    public static final int MODE_DEFAULT = 0;

    public static final int MODE_SECOND= 2;
    public static final int MODE_TEN = 10;
    public static final int MODE_TWENTY = 20;
    public static final int MODE_THIRTY = 30;

    protected Activity activity;

    public JsController controller;

    /**
     * CallBack 标识符
     */
    protected int actionId = -1;

    /**
     * Stays -1 until allocRequestCode assigns a code.
     */
    protected short requestCode = -1;

    public WebAction(JsController controller, int actionId) {
        this.controller = controller;
        // With a null controller, getContext returns null and activity stays null.
        this.activity = (Activity)this.getContext();
        this.actionId = actionId;
    }

    public Context getContext(){
        return controller == null ? null : controller.getContext();
    }

    protected void dispatch(String json) {
        // Needs a non-null controller.
        controller.onPageMessage(json);
    }
    /**
     * 动作名称描述
     *
     * @return String action name
     */
    public abstract String getActionName();
    /**
     * 动作描述
     */
    public abstract void handle(Object obj, String json);

    /**
     * 执行动作
     */
    protected abstract void execute();

    /**
     * 分配RequestCode
     * @return
     */
    protected short allocRequestCode(){
        // Stores the code before registering, so the field and the map key match.
        requestCode = controller.nextRequestCode();
        controller.putAction(requestCode, this);
        return  requestCode;
    }

    @SuppressWarnings("unused")
    public <T extends WebAction> T registerListener(DestroyListener listener){
        controller.addLifeCycleListener(listener);
        // The cast is unchecked, so the type the caller asks for is only checked at the caller's
        // assignment.
        return (T) this;
    }
    @SuppressWarnings("unused")
    public <T extends WebAction> T unregisterListener(DestroyListener listener){
        controller.removeLifeCycleListener(listener);
        return (T) this;
    }

    /**
     * 设置tag
     *
     * @param tag
     */
    public <T extends WebAction> T setTag(String tag) {
        this.tag = tag;
        return (T) this;
    }

    /**
     * data改变之后回调
     *
     * @param data
     */
    public void onDataChanged(String data) {

    }

    /**
     * activity 回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * 设置数据.可触发回调
     *
     * @param data
     */
    protected void setData(String data) {
        // The field is set before the hook runs, so onDataChanged sees the new value either
        // through its argument or through the field.
        this.data = data;
        //触发回调
        this.onDataChanged(data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


}
