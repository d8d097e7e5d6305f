package com.meizu.business.user.task;

import com.meizu.tsmagent.se.service.SEManagerService;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.util.ResultSerializer;

/**
 * Reads the secure element's CPLC. The result JSON has result_code "0" and the CPLC as data, or
 * result_code "-1" when the element gave none.
 */
public class GetCplcTask extends BaseTask<String> {

    @Override
    public String execute(TaskParam param) throws SnowballException {
        TaskResult<String> result = new TaskResult<>();
        String cplc = SEManagerService.getInstance(param.getContext(), null).getCplc();
        // An empty CPLC counts as unavailable, the same as null.
        if (cplc == null || cplc.length() == 0) {
            result.setResult_code("-1");
            result.setResult_msg("cplc unavailable");
        } else {
            result.setResult_code("0");
            result.setResult_msg("success");
            result.setData(cplc);
        }
        return ResultSerializer.getInstance().toJson(result);
    }

    /**
     * execute never contacts a server, so this task has no address.
     */
    @Override
    protected String getServerUrl() {
        return "";
    }
}
