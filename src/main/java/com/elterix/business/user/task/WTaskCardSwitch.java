/*
 * Switches the card named by the input string through BusinessCardSetDefault and wraps its integer
 * outcome in a TaskResult serialized to JSON. Whether the network is needed depends on whether a
 * cached card status string exists for the context.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.business.inner.BusinessCardSetDefault;
import com.elterix.business.util.CardStatuCacheUtils;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;
import com.elterix.common.log.LogUtil;
import com.elterix.common.util.JsonUtil;
import com.elterix.common.util.ValueUtil;

public class WTaskCardSwitch implements IWalletServiceTask {

    private String TAG = " cardSwitch ";

    @Override
    public String executeTask(com.elterix.business.user.task.TaskParam param) throws com.meizu.tsmcommon.exception.SnowballException {
        // A null or empty inputParam is rejected with error code 410002 before any work starts.
        if (ValueUtil.isEmpty(param.getInputParam())) {
            throw new SnowballException("inputParam参数为空", 410002);
        }

        long startTime = System.currentTimeMillis();

        TaskResult<String> taskResult = new TaskResult();

        int ret = new BusinessCardSetDefault(0).switchCard(param.getContext(), param.getInputParam());
        // The code is stored as text, so a return of 0 becomes "0"; only that case also gets a
        // success message.
        taskResult.setResult_code("" + ret);
        if (ret == 0) {
            taskResult.setResult_msg("success");
        }
        String result = JsonUtil.getInstance().serialize(taskResult);
        LogUtil.log(TAG, TAG + " _call_api_response=  result =" + result + " costtime:" +
                (System.currentTimeMillis() - startTime) + " ms ");
        return result;
    }

    @Override
    public boolean isNeedNetWork(Context context) throws SnowballException {
        boolean needNetWork = false;
        String cardRtnBean = CardStatuCacheUtils.getInstance().getCardCacheByString(context);
        // The network is needed only when no card status is cached.
        if (ValueUtil.isEmpty(cardRtnBean)) {
            needNetWork = true;
        }
        return needNetWork;
    }
}
