/*
 * Bound service that hands a client process a Messenger for listing car keys, sending a
 * car-control command, checking login, setting the current key, and reading or setting the loading
 * flag. All handling is static: the handler passes each message to handleClientMessage, which
 * switches on message.what and replies with the matching code (101→1001, 100→1000, 102→1002,
 * 103→1003, 104→1004). A command (100) is answered asynchronously. The requester, request code,
 * bean and result are first stored in static fields, then sendCarCtrlCmd takes either the 3C
 * helper path or the vehicle-command path, and the callback builds the reply from that stored
 * state. An EventBus subscription uses the stored bean to open the external authorization screen
 * once an OEM authorization succeeds.
 */
package com.meizu.mznfcpay.carkey.ctrlcenterplugin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.eventbus.VehicleOemAuthEvent;
import com.meizu.mznfcpay.carkey.model.CarCtrlResult;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarKeyResultModel;
import com.meizu.mznfcpay.carkey.model.VehicleStatus;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.common.constant.CarKeyConstants;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.JsonUtil;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.settings.CarKeyExternalAuthDispatchActivity;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.util.ExecutorHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.ThreadMode;

import log.Logger2;

import eventbus.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

public class CarCtrlMessengerService extends Service {
    private static final String TAG = "CarCtrlMessengerService";
    /**
     * Static, so it is shared across binds; onDestroy nulls it and onCreate recreates it.
     */
    public static Messenger messenger = new Messenger(new MessengerHandler());
    /**
     * lastResult is written by the command paths and read when the command reply is built;
     * replyMessenger and lastWhat belong to the latest command request, and a new 100 message
     * overwrites them.
     */
    public static CarCtrlResult lastResult;
    public static CarKeyCtrlBean currentBean;
    public static Messenger replyMessenger;
    public static int lastWhat;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null only if a bind arrives after onDestroy cleared the messenger and before
        // onCreate ran again.
        return messenger != null ? messenger.getBinder() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug(TAG,  "onCreate ....");
        if (messenger == null) {
            messenger = new Messenger(new MessengerHandler());
        }
        // Registration lets onVehicleOemAuthEvent receive events; onDestroy unregisters it.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG,  "onDestroy ....");
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        // After this, a late command reply finds a null replyTo, and sendReplyMsg then skips
        // sending.
        messenger = null;
        replyMessenger = null;


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleOemAuthEvent(VehicleOemAuthEvent event) {
        Logger2.debug(TAG, "onVehicleOemAuthEvent " + new Gson().toJson(event) + " mCarKeyCtrlBean == null " + (currentBean == null));
        // Events are ignored until a command message has stored a bean.
        if (null == currentBean) {
            return;
        }
        // Only an event that is both finished and successful opens the dispatch screen.
        if (event.isEnd() && event.isSuccess()) {
            Logger2.debug(TAG, "onVehicleOemAuthEvent to CarKeyExternalAuthDispatchActivity");
            CCCCarKeyHelper.notifyAuthSuccess(currentBean.getCarKeyItem());
            Intent authIntent = new Intent(MeizuPayApp.getAppContext(), CarKeyExternalAuthDispatchActivity.class);
            // The key item travels to the activity as JSON under "keyData".
            authIntent.putExtra("keyData", new Gson().toJson(currentBean.getCarKeyItem()));
            MapEncoder.startActivitySafely(MeizuPayApp.getAppContext(), authIntent);
        }
    }


    public static class MessengerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message is routed to the static handler, so no instance state is involved.
            CarCtrlMessengerService.dispatchMessage(msg);

        }
    }
    public static void dispatchMessage(Message message) {
        handleClientMessage(message);

    }

    /**
     * The command callbacks use these accessors, so they read the static state as it stands when
     * the result arrives, not when the command was sent.
     */
    public static Messenger getReplyTo() {
        return replyMessenger;
    }

    public static int getLastWhat() {
        return lastWhat;
    }

    public static CarCtrlResult getLastResult() {
        return lastResult;
    }

    public static CarCtrlResult setLastResult(CarCtrlResult result) {
        lastResult = result;
        return lastResult;
    }

    public static void sendReply(Message message, Message reply, Bundle replyBundle) {
        sendReplyMsg(message, reply, replyBundle);
    }

    public static CarKeyCtrlBean getCurrentBean() {
        return currentBean;
    }
    public static void handleClientMessage(Message message) {
        Logger2.debug(TAG,  "receive msg from client doHandleMessage " );
        if (null == message) {
            Logger2.debug(TAG,  "handle client empty msg");
            return;
        }
        final Bundle bundle = message.getData();
        if (null == bundle) {
            return;
        }
        // For 100 the reply and bundle are captured by the callback and filled in only when the
        // command finishes.
        Message reply = Message.obtain();
        Bundle replyBundle = new Bundle();
        Logger2.debug(TAG,  "handle client doHandleMessage " + message.what + "  " + message.replyTo + " " + message.hashCode());
        if (message.what == 101) {
            // client asks for the car key list
            reply.what = 1001;
            // Gson writes the string "null" when getCarKeyBeanList returns null.
            replyBundle.putString("car_ctrl_bean_list", new Gson().toJson(getCarKeyBeanList()));
            replyBundle.putBoolean("dbg_flag", DebugFlags.debugEnabled);
            sendReplyMsg(message, reply, replyBundle);
        } else if (message.what == 100) {
            // client sends a car control command
            Logger2.debug(TAG,  "receive msg from client=  " + bundle.get("current_car_ctrl_bean"));
            reply.what = 1000;
            // The requester is kept so the asynchronous result can find its way back to it.
            replyMessenger = message.replyTo;
            lastWhat = message.what;
            String ctrlBeanStr = bundle.getString("current_car_ctrl_bean");
            String operBeanStr = bundle.getString("current_operate_bean");

            currentBean = new Gson().fromJson(ctrlBeanStr, CarKeyCtrlBean.class);
            CarOperateType.OperateBean operBean = new Gson().fromJson(operBeanStr, CarOperateType.OperateBean.class);
            // 用于更新小部件的温度显示
            int widgetOperate = operBean.getId();
            // For operation 900 or 901, the key item's last temp is set from the operation's extra
            // data, and that status and extra data are copied onto every 900 or 901 operation in
            // the bean before the command is sent.
            if (widgetOperate == 901 || widgetOperate == 900) {
                CarKeyItem carKeyItem = currentBean.getCarKeyItem();
                // 更新carKeyItem的lastTemp
                Logger2.debug(TAG,  "currOperateBean.getExtraData() = " + operBean.getExtraData());
                carKeyItem.setLastTemp(String.valueOf(operBean.getExtraData()));
                final List<CarOperateType.OperateBean> operationsList = currentBean.getOperations();
                for (CarOperateType.OperateBean tmpOperBean : operationsList) {
                    if (tmpOperBean.getId() == 901 ||
                            tmpOperBean.getId() == 900) {
                        tmpOperBean.setStatus(operBean.getStatus());
                        tmpOperBean.setExtraData(operBean.getExtraData());
                    }
                }
                final CarKeyItem carKeyItemTmp = carKeyItem;
                // The save runs on the shared executor so the handler thread does not wait on
                // storage.
                if (!carKeyItem.isNet()) { //网络车钥匙无需更新数据库
                    ExecutorHolder.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            CarKeyUtils.saveCarKeyItem(carKeyItemTmp);
                        }
                    });
                }
            }
            // Sends the bean as just updated; the reply is built only inside the callback.
            sendCarCtrlCmd(currentBean, widgetOperate, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    //返回当前的CommandBean和解锁的car结果
                    message.replyTo = CarCtrlMessengerService.getReplyTo();
                    message.what = CarCtrlMessengerService.getLastWhat();
                    // data is the refreshed bean for the key, serialized alongside the last
                    // result.
                    replyBundle.putString("current_car_ctrl_bean", new Gson().toJson(data));
                    replyBundle.putString("car_ctrl_result", new Gson().toJson(CarCtrlMessengerService.getLastResult()));
                    CarCtrlMessengerService.sendReply(message, reply, replyBundle);
                }

                @Override
                public void onFailure(String desp) {
                    //返回当前的CommandBean和解锁的car结果
                    Logger2.debug(TAG,  "doHandleMessage: " + new Gson().toJson(getLastResult()));
                    message.replyTo = CarCtrlMessengerService.getReplyTo();
                    message.what = CarCtrlMessengerService.getLastWhat();
                    // On failure the reply carries a bean rebuilt from the stored key item through
                    // createByCarKeyItem; when no bean is stored, Gson writes "null".
                    if (CarCtrlMessengerService.getCurrentBean() != null) {
                        CarKeyCtrlBean carKeyCtrlBean = CarKeyCtrlBean.createByCarKeyItem(CarCtrlMessengerService.getCurrentBean().getCarKeyItem());
                        replyBundle.putString("current_car_ctrl_bean", new Gson().toJson(carKeyCtrlBean));
                    } else {
                        replyBundle.putString("current_car_ctrl_bean", new Gson().toJson(CarCtrlMessengerService.getCurrentBean()));
                    }

                    replyBundle.putString("car_ctrl_result", new Gson().toJson(CarCtrlMessengerService.getLastResult()));
                    CarCtrlMessengerService.sendReply(message, reply, replyBundle);
                }
            });
        } else if (message.what == 102) {
            // client asks for the account login state
            Logger2.debug(TAG,  " receive msg from client isLogined: " + AccountUtils.isLoggedIn());
            reply.what = 1002;
            replyBundle.putBoolean("accounts_is_login", AccountUtils.isLoggedIn());
            sendReplyMsg(message, reply, replyBundle);
        } else if (message.what == 103) {
            // client sets the current car key item
            Logger2.debug(TAG,  " receive msg from client " + message.what);
            reply.what = 1003;
            String currentKeyItem = bundle.getString("current_car_key_item");
            // An empty or missing string leaves the current key unchanged; the 1003 reply is sent
            // either way with an empty bundle.
            if (!TextUtils.isEmpty(currentKeyItem)) {
                CarKeyStateUtils.setCurrentKeyItem(new Gson().fromJson(currentKeyItem, CarKeyItem.class));
            }
            sendReplyMsg(message, reply, replyBundle);
        } else if (message.what == 104) {
            // client reads or updates the loading state (0 = unchanged, 1 = loading)
            Logger2.debug(TAG,  " receive msg from client isLoading: " + CarKeyStateUtils.isLoading());
            reply.what = 1004;
            // getInt returns 0 for a missing key, so such a request only reads the flag. Any
            // non-zero value other than 1 clears it: 2 gives setLoading(false).
            int isLoading = bundle.getInt("key_ctrl_loading_status");
            if (isLoading != 0) {
                CarKeyStateUtils.setLoading(isLoading == 1);
            }
            replyBundle.putBoolean("key_ctrl_is_loading", CarKeyStateUtils.isLoading());
            sendReplyMsg(message, reply, replyBundle);
        }
    }

    /**
     * Returns a snapshot copy so the caller's iteration is unaffected by later changes, or null
     * when there is no list.
     */
    public static CopyOnWriteArrayList<CarKeyCtrlBean> getCarKeyBeanList() {
        ArrayList<CarKeyCtrlBean> carKeyBeanList = CarKeyStateUtils.getBeanList();
        if (carKeyBeanList != null) {
            return new CopyOnWriteArrayList<>(carKeyBeanList);
        }
        return null;
    }

    /**
     * Clears loading first. The result is recorded only when resultModel is non-null, otherwise
     * the previous lastResult remains. On success the vehicle status JSON is stored on the key
     * item: converted to the Usp form for a supported brand with 3C, raw otherwise.
     */
    public static void onCarCmdResult(int operId, CarKeyItem carKeyItem, ResultCallback callback, CarKeyResultModel resultModel) {
        CarKeyStateUtils.setLoading(false);
        if (resultModel != null) {
            lastResult = new CarCtrlResult(operId, resultModel.getDetailStatus(), resultModel.getResultCode(), resultModel.getResultMsg());
        }
        if (resultModel != null && resultModel.isSuccess()) {
            Logger2.debug(TAG,  " car cmd is success ");
            // 设置车辆状态
            if (carKeyItem != null && resultModel.getData() != null) {
                if (CarKeyUtils.isBrandSupported(carKeyItem.getBrandId()) && carKeyItem.supports3C()) {
                    final UspVehicleStatus uspVehicleStatus = new UspVehicleStatus();
                    // The cast expects the result data to be a VehicleStatus in this branch.
                    uspVehicleStatus.transRemoteToUspBean((VehicleStatus) resultModel.getData(), carKeyItem.getCarKeyId());
                    carKeyItem.setVehicleStatus(JsonUtil.toJsonWithFormat(uspVehicleStatus, false));
                } else {
                    carKeyItem.setVehicleStatus(JsonUtil.toJsonWithFormat(resultModel.getData(), false)); // 该过程同步执行，不使用异步线程
                }
            }
        } else {
            Logger2.debug(TAG,  " car cmd is failure " + (resultModel != null ? resultModel.getResultMsg() : ""));
        }
        // onSuccess is called even when the command failed, so the client reads the outcome from
        // the car_ctrl_result it receives.
        callback.onSuccess(CarKeyStateUtils.getCarKeyBean(carKeyItem));
    }


    public static void sendCarCtrlCmd(CarKeyCtrlBean bean, int operId, ResultCallback callback) {
        CarKeyItem carKeyItem = null;
        if (null != bean) {
            carKeyItem = bean.getCarKeyItem();
        }
        // Without a key item the callback is never called, so the client receives no reply to this
        // request.
        if (null == carKeyItem) return;
        if (carKeyItem.supports3C()) {
            CCCCarKeyHelper.sendCarCommand(bean, operId, false, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    CarKeyStateUtils.setLoading(false);
                    Logger2.debugArray(TAG, "onResult sendCarCtrlCmd: " + ((CarKeyCtrlBean) data).getCarKeyItem());
                    // Parses the updated vehicle status and looks up the status for this button
                    // id, which is stored as a string in the result.
                    final UspVehicleStatus uspVehicleStatus = new Gson().fromJson(((CarKeyCtrlBean) data).getCarKeyItem().getVehicleStatus(), UspVehicleStatus.class);
                    int status = uspVehicleStatus.getStatusByBtnId(operId);
                    setLastResult(new CarCtrlResult(operId, "" + status,
                            CarKeyConstants.ResultStatus.SUCCESS.getCode(), "success"));
                    getLastResult().setRke(((CarKeyCtrlBean) data).isSelected());

                    callback.onSuccess(data);
                    // finishCommand runs after the callback, so the reply is sent first.
                    CarKeyStateUtils.finishCommand();
                }

                @Override
                public void onFailure(String errorMsg) {
                    CarKeyStateUtils.setLoading(false);
                    int status = CarKeyConstants.ResultStatus.CODE_3C_FAILURE.getCode();
                    String desp = errorMsg;

                    // Known error codes are mapped to their code and description; any other error
                    // keeps CODE_3C_FAILURE with the raw message as its description.
                    if (errorMsg.equals(CarKeyConstants.ResultStatus.CODE_3C_OEM_NEED_AUTH.codeStr())) {
                        status = CarKeyConstants.ResultStatus.CODE_3C_OEM_NEED_AUTH.getCode();
                        desp = CarKeyConstants.ResultStatus.CODE_3C_OEM_NEED_AUTH.getDesp();
                    } else if (errorMsg.equals(CarKeyConstants.ResultStatus.ERROR_APP_NO_PERMISSION.codeStr())) {
                        status = CarKeyConstants.ResultStatus.ERROR_APP_NO_PERMISSION.getCode();
                        desp = CarKeyConstants.ResultStatus.ERROR_APP_NO_PERMISSION.getDesp();
                    }

                    // The description fills both the detail and message fields.
                    setLastResult(new CarCtrlResult(operId, desp, status, desp));
                    callback.onFailure(desp);
                    CarKeyStateUtils.finishCommand();
                }
            });
        } else {
            final CarKeyItem commandItem = carKeyItem;
            // The lambda captures the effectively final copy of the key item, and the result is
            // routed through onCarCmdResult.
            CarKeyStateUtils.sendVehicleCommand(carKeyItem, operId, resultModel -> onCarCmdResult(operId, commandItem, callback, resultModel));
        }
    }
    public static void sendReplyMsg(Message message, Message reply, Bundle replyBundle) {
        Logger2.debug(TAG,  "sendReplyMsg: " + reply.what);
        try {
            reply.setData(replyBundle);
            // With no replyTo nothing is sent, but the stored requester is still cleared for 1000.
            if (null != message.replyTo) {
                message.replyTo.send(reply);
            }
            // Only a command reply clears the stored requester; the other replies leave it in
            // place.
            if (reply.what == 1000) {
                replyMessenger = null;
            }
        } catch (RemoteException e) {
            Logger2.debug(TAG,  "handle client sendReplyMsg RemoteException ");
            e.printStackTrace();
        }
    }
}
