/*
 * Runs a business task behind precondition checks and turns known failures into serialized
 * TaskResult strings. The context and raw parameter are wrapped in one TaskParam. A missing
 * context, a closed network, or a restricted network while BusinessSettings is enabled each return
 * an error result without running the task. A SnowballException thrown by the task becomes a
 * result carrying its code and message.
 */
package com.meizu.business;

import android.content.Context;

import com.meizu.business.user.task.BaseTask;
import com.meizu.business.user.task.TaskParam;
import com.meizu.business.util.BusinessSettings;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.util.NetworkUtils;
import com.meizu.tsmcommon.util.ResultSerializer;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.logging.LogUtil2;

public class BusinessRequestProcessor implements BusinessRequestHandler {

	@Override
	public synchronized String process(BaseTask task, Context context, String apiRequestParam) {
		LogUtil2.info(" ws sdk process the business: _call_api_request_param=" + apiRequestParam);
		String resultStr = "";
		TaskParam taskParam = new TaskParam();

		// all parameters are packaged into taskParam
		taskParam.setContext(context);
		taskParam.setInputParam(apiRequestParam);

		TaskResult taskBaseResult = new TaskResult();
		if (taskParam.getContext() == null) {
			taskBaseResult.setResult_msg("context上下文参数为空");
			taskBaseResult.setResult_code("");
			resultStr = ResultSerializer.getInstance().serialize(taskBaseResult);
			return resultStr;
		}
		// Checked after the context test because the network lookup needs the context.
		if (NetworkUtils.getInstance().isNetworkClosed(taskParam.getContext())) {
			taskBaseResult.setResult_msg("网络没有打开");
			taskBaseResult.setResult_code("");
			resultStr = ResultSerializer.getInstance().serialize(taskBaseResult);
			return resultStr;
		}
		// The restriction check applies only while the setting is enabled; otherwise restricted
		// networks still run the task.
		if (BusinessSettings.getInstance().isEnabled() && NetworkUtils.getInstance().isNetworkRestricted(taskParam.getContext())) {
			taskBaseResult.setResult_msg("");
			taskBaseResult.setResult_code("");
			resultStr = ResultSerializer.getInstance().serialize(taskBaseResult);
			return resultStr;
		}

		try {
			resultStr = task.execute(taskParam);
		} catch (SnowballException e) {
			e.printStackTrace();
			TaskResult response = new TaskResult();
			LogUtil2.info("snowballexception code is " + e.getResult_code() + "message " + e.getMessage());
			// The int code becomes a string by concatenation, so a code of 500 is stored as "500".
			response.setResult_code(e.getResult_code() + "");
			response.setResult_msg(e.getMessage());
			resultStr = ResultSerializer.getInstance().serialize(response);
		}

		return resultStr;
	}

}
