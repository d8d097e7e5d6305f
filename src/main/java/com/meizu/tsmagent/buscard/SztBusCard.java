/*
 * Issues a bus card for the applet named in the caller's params map. Construction reads
 * instance_id, sp_id, biz_serial_no and city_code, then maps the instance id to that card's fixed
 * settings. execute checks the install state through getSeInfo; unless the applet is already
 * personalized, it runs appletManage and, on success, the personalization step, both inherited
 * from BaseBusCard. Both callbacks report into the shared appletManageResCode field and output[0],
 * and execute returns that code.
 */
package com.meizu.tsmagent.buscard;

import android.content.Context;
import android.util.Log;

import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.tsmagent.buscard.common.ResultCallback;
import com.meizu.tsmagent.data.result.BaseResult;
import com.meizu.tsmagent.data.snbdata.AppletManageReqParam;
import com.meizu.tsmagent.data.snbdata.GetOrdernoResponse;
import com.meizu.tsmagent.data.snbdata.PersoRequestParam;
import com.meizu.tsmagent.util.LogUtils2;

import java.util.Map;

class SztBusCard extends BaseBusCard {

    private final Map<String, String> params;
    private String bizSerialNo = null;

    SztBusCard(Context context, Map<String, String> params) {
        super(context);

        LogUtils2.logMap("SztBusCardForTK", params);
        this.params = params;
        // Called here rather than from the base constructor because it reads params, which is set
        // only on the line above.
        initialize();
    }

    @Override
    protected void initialize() {
        super.initialize();
        addPrefix("SztBusCardForTK: ");

        operation = params.get("instance_id");
        if (operation == null) {
            throw new IllegalArgumentException("instance id is null");
        }

        spId = params.get("sp_id");
        bizSerialNo = params.get("biz_serial_no");
        // Wraps biz_serial_no so that createPersoRequest can put it in the token; a missing value
        // reaches the token as "null".
        GetOrdernoResponse orderResponse = new GetOrdernoResponse();
        orderResponse.setBiz_serial_no(bizSerialNo);
        setOrderResponse(orderResponse);

        // get city code
        status = params.get("city_code");
        // Unknown ids throw, and BusCardFactory turns that into a null card. Each case sets its
        // defaults only when city_code was not supplied.
        switch (operation) {
            case "9156000014010001":
                extraInfo = "90000028";
                if (status == null) {
                    status = "4";
                }
                // errorMsg is set whether or not city_code was supplied, so a supplied city code
                // can differ from it.
                errorMsg = "4";   // 北京通
                token = "北京通";
                openCardTitle = "北京通开卡";
                ringStoredTitle = "北京通圈存";
                break;
            case "535558494E2E4D46":
                extraInfo = "90000024";
                if (status == null) {
                    status = "1";
                }
                errorMsg = "1";
                token = "苏州市民卡B卡";
                openCardTitle = "苏州市民卡B卡开卡";
                ringStoredTitle = "苏州市民卡B卡圈存";
                break;
            case "535A542E57414C4C45542E454E56":
            case "F0000000000191452F02230000000081":
                // Both ids are folded into the first one, so the requests and the SE lookup all
                // use that id.
                operation = "535A542E57414C4C45542E454E56";
                extraInfo = "90000025";
                if (status == null) {
                    status = "2";
                }
                errorMsg = "2";
                token = "深圳通";
                openCardTitle = "深圳通开卡";
                ringStoredTitle = "深圳通圈存";
                break;
            case "A0000053425748544B":
                extraInfo = "90000026";
                if (status == null) {
                    status = "3";
                }
                errorMsg = "3";
                token = "武汉通";
                openCardTitle = "武汉通开卡";
                ringStoredTitle = "武汉通圈存";
                break;
            case "5943542E55534552":
                extraInfo = "90000029";
                if (status == null) {
                    // Only this case takes its default from CityCode ("01"), while errorMsg still
                    // gets "5", so the two differ even by default.
                    status = BusConstants.CityCode.GuangZhou.value();
                }
                errorMsg = "5";
                token = "岭南通";
                openCardTitle = "岭南通开卡";
                ringStoredTitle = "岭南通圈存";
                break;
            case "4351515041592E5359533331":
                extraInfo = "90000022";
                if (status == null) {
                    status = "0";
                }
                errorMsg = "0";
                token = "重庆通";
                openCardTitle = "重庆通开卡";
                ringStoredTitle = "重庆通圈存";
                break;
            case "315041592E5359532E4444463031":  //台州通
                extraInfo = "90000021";
                if (status == null) {
                    status = "6";
                }
                errorMsg = "6";
                token = "台州通";
                openCardTitle = "台州通开卡";
                ringStoredTitle = "台州通圈存";
                break;
            default:
                throw new IllegalArgumentException(String.format("unknown instance id: %s", operation));
        }
    }

    /**
     * Written by both callbacks and read by execute and personAction after those calls return;
     * each execute starts by resetting it.
     */
    private int appletManageResCode;

    @Override
    public int execute(final Object[] output) {
        appletManageResCode = 0;
        String seInfo = getSeInfo();  // 从SE中获取安装状态
        // State "2" skips both steps: output[0] gets a BaseResult with result code "0", and
        // execute returns 0.
        if ("2".equals(seInfo)) {
            BaseResult baseResult = new BaseResult();
            baseResult.setResult_code("0");
            baseResult.setResult_msg(String.format("applyCard: errCode: %d, errMsn: %s", ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL, "Card has been personal"+"applyCard: Card has been personal"));
            output[0] = baseResult.toString();
            Log.i("SztBusCardForTK", "applyCard: applet has been personal, return...");
        } else {
            AppletManageReqParam param = createAppletRequest();  //create the param .
            setAppletRequest(param);
            // appletManage calls back before it returns, so appletManageResCode is settled when it
            // is checked below.
            appletManage(new ResultCallback() {
                @Override
                public void onResult(int code, Object response) {
                    if (code == 0) {
                        Log.i("SztBusCardForTK", "applyCard: appletManage success");
                    } else {
                        Log.w("SztBusCardForTK", "applyCard: appletManage failed, errorCode = " + code + ", output = " + response);
                        appletManageResCode = code;
                        output[0] = response;
                    }
                }
            });
            if (appletManageResCode != 0) {
                Log.w("SztBusCardForTK", "applyCard: appletManage or payment failed, errcode:mApplyCardAppletManageResCode = " + appletManageResCode);
                return appletManageResCode;
            } else {
                Log.i("SztBusCardForTK", "person2 starting...");
                // personAction can set appletManageResCode, so the return below carries a
                // personalization failure.
                if(personAction(output)){      //appletManage success, begin person.
                    Log.i("SztBusCardForTK", "person success");
                }
                return appletManageResCode;
            }

        }

        // Reached only from the already-personalized branch, where the code is still 0.
        return appletManageResCode;
    }

    /**
     * A reply of ERR_CODE_HAD_BEEN_PERSONAL counts as success: the code stays 0 and output[0]
     * keeps whatever it held. Returns true only while appletManageResCode is 0.
     */
    private boolean personAction(final Object[] output) {
        PersoRequestParam param = createPersoRequest();
        setPersoRequest(param);
        onResult(new ResultCallback() {
            @Override
            public void onResult(int code, Object response) {
                if (code == 0) {
                    Log.i("SztBusCardForTK", "personAction: person success");
                    output[0] = response;
                } else if(code == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL){  //已经成功发过一次卡
                    Log.i("SztBusCardForTK", "personAction: Had been personal successfully before. resCode = " + code);
                } else {
                    Log.w("SztBusCardForTK", "personAction: person failed, errorCode = " + code + ", output = " + response);
                    appletManageResCode = code;
                    output[0] = response;
                }
            }
        });

        return (appletManageResCode == 0 );
    }

}
