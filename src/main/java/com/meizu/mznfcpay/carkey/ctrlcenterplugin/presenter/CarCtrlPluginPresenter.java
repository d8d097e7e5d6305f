/*
 * This is the client side of a Messenger link to CarCtrlMessengerService. start binds the service,
 * and the connection callback immediately requests the car key control list. Requests go out as
 * Messages with what codes 100 to 104, carrying Gson JSON in a Bundle and with replyTo set to
 * replyMessenger. Replies with codes 1000 to 1004 update beanList, selectedBean, loading and
 * dbgFlag, show toasts and then call tileProvider.refresh so the tile redraws from this state.
 * sendControlCommand records the vehicle status and time before a command; for 3C keys that record
 * holds back list requests for up to REQ_DELAY and lets the result handler compare the old status
 * with the new one.
 */
package com.meizu.mznfcpay.carkey.ctrlcenterplugin.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.ctrlcenterplugin.CarCtrlMessengerService;
import com.meizu.mznfcpay.carkey.model.CarCtrlResult;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.common.constant.CarKeyConstants;
import com.meizu.mznfcpay.common.util.CollectionUtils;

import tile.CustomTileProvider;

import java.util.ArrayList;

import log.Logger2;

import task.DelayedTaskHelper;

/**
 * Des: 车控插件 view 端的业务处理 Presenter
 */

public class CarCtrlPluginPresenter
{
    private static final String TAG = "CarCtrlPluginPresenter";
    /**
     * The messenger is set on the first connection and cleared on disconnect; while it is null,
     * sendMessage rebinds instead of delivering.
     */
    private Messenger serviceMessenger;
    private Context context;
    /**
     * The handler is assigned inside the replyMessenger initializer and nulled on disconnect,
     * after which requestCtrlList schedules deferred requests on delayScheduler instead.
     */
    private Handler handlerClient;
    private ArrayList<CarKeyCtrlBean> beanList;
    private CarKeyCtrlBean selectedBean;
    private CustomTileProvider tileProvider;

    /**
     * The flag is overwritten by every list reply and is false until the first one arrives.
     */
    private boolean dbgFlag = false;

    public interface PresenterListener
    {
        void onDisconnected();

        void onConnected();
    }

    private PresenterListener listener;

    // 用于接收 server 端的响应
    private final Messenger replyMessenger = new Messenger(handlerClient = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            handleResponse(msg);
        }
    });

    private ServiceConnection serviceConnection = new ServiceConnection()
    {

        @Override public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Only the first binder is wrapped; a later connection keeps the existing messenger
            // unless a disconnect has cleared it.
            if (serviceMessenger == null)
            {
                serviceMessenger = new Messenger(service);
            }
            //request car key item list
            requestCtrlList();

            Logger2.info(TAG, "onServiceConnected!");
            if (listener != null)
            {
                listener.onConnected();
            }
        }

        @Override public void onServiceDisconnected(ComponentName name)
        {
            Logger2.info(TAG, " onServiceDisconnected!");
            // The listener is dropped after notifying it, so a later reconnection reports
            // onConnected only if start supplies a new listener.
            serviceMessenger = null;
            if (handlerClient != null) {
                handlerClient.removeCallbacksAndMessages(null);
                handlerClient = null;
            }
            if (listener != null)
            {
                listener.onDisconnected();
                listener = null;
            }
        }
    };

    public CarCtrlPluginPresenter(Context context, CustomTileProvider tileProvider)
    {
        this.tileProvider = tileProvider;
        this.context = context;
    }

    public void bindCtrlService()
    {
        Intent intent = new Intent(context, CarCtrlMessengerService.class);
        // BIND_AUTO_CREATE starts the service if needed. This is also called from sendMessage
        // whenever the messenger is missing, so several binds can be issued for the same
        // connection.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void start(PresenterListener l)
    {
        setListener(l);
        bindCtrlService();
    }

    /** Releases the bind that start made. */
    public void stop()
    {
        // unbindService does not trigger onServiceDisconnected, so serviceMessenger, handlerClient
        // and listener keep their values after stop.
        context.unbindService(serviceConnection);
    }

    private void handleResponse(Message msg)
    {
        if (msg == null)
        {
            return;
        }
        Bundle receivedBundle = msg.getData();
        Logger2.info(TAG, "resp from server msg.what: " + msg.what);
        // Reply codes: 1000 is a control result, 1001 the control list, 1002 the login status and
        // 1004 the loading status; any other code is ignored.
        switch (msg.what)
        {
            // login status
            case 1002: {
                Logger2.info(TAG, " resp from server carKeyItem isLogin: "
                        + receivedBundle.getBoolean("accounts_is_login"));
                break;
            }
            // car key ctrl bean list
            case 1001: {
                if (receivedBundle == null)
                {
                    return;
                }
                // beanList is replaced only when the JSON is non-empty; otherwise the previous
                // list is kept and its selection is re-run below.
                dbgFlag = receivedBundle.getBoolean("dbg_flag", false);
                String beanListString = receivedBundle.getString("car_ctrl_bean_list");
                if(!TextUtils.isEmpty(beanListString)){
                    beanList = new Gson().fromJson(beanListString,new TypeToken<ArrayList<CarKeyCtrlBean>>(){}.getType());
                    Logger2.info(TAG, "mCarKeyCtrlBeanLists.size = " + (beanList==null ? "null" :beanList.size()));
                }
                // Selection goes to the first bean whose item is flagged as the current key. For
                // example, with three beans and none flagged, bean 0 is chosen and flagged. An
                // empty or null list leaves loading and the tile unchanged.
                if(!CollectionUtils.isEmpty(beanList)){
                    boolean found = false;
                    for (CarKeyCtrlBean bean : beanList)
                    {
                        if (bean.getCarKeyItem() != null && bean.getCarKeyItem().isCurrSelectCarKey())
                        {
                            selectedBean = bean;
                            found = true;
                            break;
                        }
                    }
                    //第一个车钥匙默认选中
                    if (!found)
                    {
                        selectedBean = beanList.get(0);
                        if (selectedBean.getCarKeyItem() != null)
                        {
                            selectedBean.getCarKeyItem().setCurrSelectCarKey(true);
                        }
                    }

                    loading = false;
                    tileProvider.refresh();
                }
                break;
            }
            // car ctrl result
            case 1000: {
                if (receivedBundle == null)
                {
                    return;
                }
                String activeCarBean = receivedBundle.getString("current_car_ctrl_bean");
                String ctrlResultStr = receivedBundle.getString("car_ctrl_result");
                Logger2.info(TAG, "ctrlResultStr: " + ctrlResultStr);
                // Gson returns null for a null string, so ctrlResult can be null and every later
                // use checks for it.
                CarCtrlResult ctrlResult = new Gson().fromJson(ctrlResultStr, CarCtrlResult.class);

                //no permission
                if(ctrlResult != null && ctrlResult.getCode() == CarKeyConstants.ResultStatus.ERROR_APP_NO_PERMISSION.getCode()){
                    Logger2.info(TAG, "no permission error: " + ctrlResult.getMessage());
                    CarKeyStateUtils.showErrorToast(context,ctrlResult.getMessage());
                    vehicleStatusJson = "";
                    lastCmdTime = 0;
                    tileProvider.refresh();
                    break;
                }

                // Without an active bean in the reply, no toast is shown and only the reset below
                // runs.
                if (!TextUtils.isEmpty(activeCarBean)){
                    selectedBean = new Gson().fromJson(activeCarBean, CarKeyCtrlBean.class);
                    if(selectedBean != null) {
                        // The bean returned by the service replaces the entry with the same id, so
                        // the list and the selection stay consistent.
                        beanList = mergeBeanList(selectedBean);
                        Logger2.info(TAG, " resp from server carKeyItem: " + selectedBean.getCarKeyId() + "  "
                                + selectedBean.getCarKeyItem().getCardName());
                    }
                    loading = false;

                    if (ctrlResult != null && ctrlResult.isSuccess()){
                        //3c 车，则返回了最新状态 才toast，和初始状态一样则不提示
                        if (selectedBean.getCarKeyItem().supports3C())
                        {
                            try
                            {
                                int oldStatus ;
                                // vehicleStatusJson is the status recorded by sendControlCommand
                                // just before the command was sent.
                                UspVehicleStatus uspVehicleStatus =  new Gson().fromJson(vehicleStatusJson, UspVehicleStatus.class);
                                if (uspVehicleStatus == null)
                                {
                                    //can not get old status, state error
                                    oldStatus = 1003;
                                }
                                else
                                {
                                    Logger2.info(TAG, "old = " + uspVehicleStatus.isDoorOpen() + ", " + uspVehicleStatus
                                            .isWindowOpen() + ", " + uspVehicleStatus.isTrunkOpen());
                                    oldStatus = uspVehicleStatus.getStatusByBtnId(ctrlResult.getId());
                                }
                                Logger2.info(TAG, "ctrlResultStr: old=" + oldStatus + ", new=" + ctrlResult.getCmdStatus());
                                // A toast is shown when the status changed, or always for ids 1000
                                // and 901. For example, old 1 with new "1" on id 200 takes the
                                // else branch. A non-numeric cmdStatus makes parseInt throw, and
                                // the catch below only logs it.
                                if (oldStatus != Integer.parseInt(ctrlResult.getCmdStatus())
                                        || ctrlResult.getId() == 1000 || ctrlResult.getId() == 901)
                                {
                                    String tip = CarOperateType.getOperateDescription(context,ctrlResult.getId(),Integer.parseInt(ctrlResult.getCmdStatus()));
                                    Logger2.info(TAG, "ctrlResultStr: show toast: " + tip);
                                    CarKeyStateUtils.showToast(context, tip);
                                }
                                else
                                {
                                    Logger2.info(TAG, "ctrlResultStr: same status");
                                    // loading was set to false just above, so this sends loading
                                    // status 2 to the service.
                                    sendLoadingStatus(loading);
                                    //意外熄火（非延迟熄火等）
                                    if (!ctrlResult.isRke() && ctrlResult.getId() == 500
                                            && (oldStatus == 1002 || oldStatus==1004))
                                    {
                                        lastCmdTime = 0;
                                        requestCtrlList();
                                        CarKeyStateUtils.showToast(context, context.getString(R.string.tile_running)
                                                +context.getString(R.string.air_condition_stop));
                                    }
                                }
                            }
                            catch (Throwable e)
                            {
                                Logger2.error(TAG,"show toast result error!!", e);
                            }
                        }
                        else
                        {
                            // For non-3C keys, ids 900 and 901 produce no toast, and every other
                            // id gets the generic result toast.
                            if (ctrlResult.getId() == 900 || ctrlResult.getId() == 901)
                            {
                                //do nothing
                            }
                            else
                            {
                                CarKeyStateUtils.showCtrlResultToast(context,ctrlResult.getId(), ctrlResult.getCmdStatus());
                            }
                        }
                    }
                    else{//命令调用失败
                        // For network keys, a failure shows the server message or a default text;
                        // other keys show a toast only for the two 3C result codes, and any other
                        // failure is silent.
                        if (selectedBean.getCarKeyItem().isNet()){
                            String msg2toast = ctrlResult != null && !TextUtils.isEmpty(ctrlResult.getMessage())
                                    ? ctrlResult.getMessage() : context.getString(R.string.car_ctrl_result_failed);
                            CarKeyStateUtils.showErrorToast(context,msg2toast);
                            Logger2.info(TAG, " isNet ctrlResultStr ");
                        }
                        else if (ctrlResult!=null &&
                            ctrlResult.getCode() == CarKeyConstants.ResultStatus.CODE_3C_FAILURE.getCode()){
                            Logger2.info(TAG, "3c rke error: " + ctrlResult.getMessage());
                            CarKeyStateUtils.showErrorToast(context,ctrlResult.getMessage());
                        }
                        else if (ctrlResult!=null &&
                                ctrlResult.getCode() == CarKeyConstants.ResultStatus.CODE_3C_OEM_NEED_AUTH.getCode()){
                            Logger2.info(TAG, "3c rke error: " + ctrlResult.getMessage());
                            CarKeyStateUtils.showErrorToast(context,ctrlResult.getMessage());
                        }
                    }
                }
                // The pending-command record is cleared after every result so the next
                // requestCtrlList is not delayed, and the tile is redrawn.
                vehicleStatusJson = "";
                lastCmdTime = 0;
                tileProvider.refresh();
                break;
            }
            // loading status
            case 1004: {
                loading = receivedBundle.getBoolean("key_ctrl_is_loading");
                Logger2.info(TAG, "MSG_RESP_LOADING_STATUS is loading = "+loading);
                break;
            }
            default:
                break;
        }
    }

    public ArrayList<CarKeyCtrlBean> getBeanList()
    {
        return beanList;
    }

    public CarKeyCtrlBean getSelectedBean()
    {
        return selectedBean;
    }

    public Messenger getServiceMessenger()
    {
        return serviceMessenger;
    }

    public boolean isDbgFlag()
    {
        return dbgFlag;
    }

    /**
     * Set from 1004 replies; cleared by list and result replies and by loadData.
     */
    private boolean loading = false;
    public boolean isLoading()
    {
        return loading;
    }

    private DelayedTaskHelper delayScheduler;
    /**
     * vehicleStatusJson and lastCmdTime together record the last command; an empty status string
     * means no command is pending.
     */
    private String vehicleStatusJson;
    private long lastCmdTime;
    /**
     * The window in milliseconds after a command during which list requests for 3C keys are
     * deferred.
     */
    private long REQ_DELAY = 15000;

    /**
     * One runnable instance is kept so that removeCallbacks can cancel an earlier pending copy
     * before a new one is posted.
     */
    private Runnable getDataRunnable = this::loadData;

    private void loadData()
    {
        Logger2.debug(TAG, "getDataRunnable ------run--------");
        // When the runnable fires, about REQ_DELAY has passed since lastCmdTime, so
        // requestCtrlList computes a distance of zero or less and sends the request directly.
        loading = false;
        requestCtrlList();
    }

    private void sendMessage(Message msg){
        // replyTo is set on every outgoing message so the service can answer through
        // replyMessenger.
        msg.replyTo = replyMessenger;
        try
        {
            if (serviceMessenger != null)
            {
                serviceMessenger.send(msg);
            }
            else
            {
                // While unbound, the message itself is dropped; the bind only makes later sends
                // possible once onServiceConnected sets the messenger.
                bindCtrlService();
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * request user account is login or not
     */
    public void requestLoginStatus()
    {
        Message msg = Message.obtain(null, 102);
        sendMessage(msg);
    }

    /**
     * send the control command
     * @param bean 被控制的 CarKeyCtrlBean 对象
     * @param operateBean 被控制的 CarOperateType.OperateBean 对象
     */
    public void sendControlCommand(CarKeyCtrlBean bean, CarOperateType.OperateBean operateBean){
        if(bean.getCarKeyItem() != null) {
            // The status and time are recorded only when the bean has an item, and requestCtrlList
            // and the 1000 reply handler read them.
            vehicleStatusJson = bean.getCarKeyItem().getVehicleStatus();
            lastCmdTime = System.currentTimeMillis();

            // The parsed status is used only for logging here.
            UspVehicleStatus uspVehicleStatus =  new Gson().fromJson(vehicleStatusJson, UspVehicleStatus.class);
            if (uspVehicleStatus != null)
            {
                Logger2.info(TAG, "old1= " + uspVehicleStatus.isDoorOpen() + ", " + uspVehicleStatus
                        .isWindowOpen() + ", " + uspVehicleStatus.isTrunkOpen());
            }
        }
        Message msg = Message.obtain(null, 100);
        Bundle bundle = new Bundle();
        String beanStr = new Gson().toJson(bean);
        bundle.putString("current_car_ctrl_bean", beanStr);
        String operateStr = new Gson().toJson(operateBean);
        bundle.putString("current_operate_bean", operateStr);
        msg.setData(bundle);
        sendMessage(msg);
    }

    /**
     * request the car key item list from server
     */
    public void requestCtrlList()
    {
        boolean isCar3c = false;
        try
        {
            // A missing selected bean or item throws here and is treated as a non-3C key.
            isCar3c = getSelectedBean().getCarKeyItem().supports3C();
        }
        catch (Exception e)
        {
        }
        if (isCar3c)
        {
            if (!TextUtils.isEmpty(vehicleStatusJson))
            {
                // For example, if a command was sent at T and this runs at T+4000, distance is
                // 11000 and the request is deferred 11 s. If lastCmdTime is 0, distance is
                // negative and the request goes out at once.
                long distance = REQ_DELAY - (System.currentTimeMillis() - lastCmdTime);
                if (distance > 0)
                {
                    Logger2.info(TAG, "sendMsgReqGetCtrlListData delay " + distance + "ms, because doing cmd");
                    if (handlerClient != null)
                    {
                        // Removing before posting keeps at most one deferred request pending on
                        // this handler.
                        handlerClient.removeCallbacks(this.getDataRunnable);
                        handlerClient.postDelayed(this.getDataRunnable, distance);
                    }
                    else
                    {
                        Logger2.info(TAG, "sendMsgReqGetCtrlListData mHandlerClient null ");
                        // After a disconnect has nulled handlerClient, a lazily created
                        // DelayedTaskHelper schedules the deferred request instead.
                        if (delayScheduler == null)
                        {
                            delayScheduler = new DelayedTaskHelper();
                        }
                        delayScheduler.removeCallbacks(this.getDataRunnable);
                        delayScheduler.postDelayed(this.getDataRunnable, distance);
                    }
                    return;
                }
            }
        }

        Message msg = Message.obtain(null, 101);
        msg.setData(new Bundle());
        sendMessage(msg);
    }

    /**
     * send loading status
     * @param isLoading
     */
    public void sendLoadingStatus(Boolean isLoading){
        Message msg = Message.obtain(null, 104);
        if (isLoading != null) {
            Bundle bundle = new Bundle();
            // true is sent as 1 and false as 2; null sends the message with no data bundle.
            bundle.putInt("key_ctrl_loading_status", isLoading? 1: 2);
            msg.setData(bundle);
        }
        sendMessage(msg);
    }

    /**
     * send carkeyitem to server
     * @param item the item want to process
     */
    public void sendCarKeyItem(CarKeyItem item)
    {
        Message msg = Message.obtain(null, 103);
        Bundle bundle = new Bundle();
        String beanStr = new Gson().toJson(item);
        bundle.putString("current_car_key_item", beanStr);
        msg.setData(bundle);
        sendMessage(msg);
    }

    private void setListener(PresenterListener l)
    {
        this.listener = l;
    }

    /**
     * This changes only the local selection; nothing is sent to the service.
     */
    public void setSelectedBean(CarKeyCtrlBean ctrlBean)
    {
        this.selectedBean = ctrlBean;
    }

    /**
     * The result keeps beanList's order and substitutes targetBean for every entry whose id
     * matches, including duplicates.
     */
    private ArrayList<CarKeyCtrlBean> mergeBeanList(CarKeyCtrlBean targetBean){
        ArrayList<CarKeyCtrlBean> list = new ArrayList<>();
        for (CarKeyCtrlBean bean : beanList){
            if(TextUtils.equals(bean.getCarKeyId(),targetBean.getCarKeyId())){
                list.add(targetBean);
                continue;
            }
            list.add(bean);
        }
        return list;
    }
}
