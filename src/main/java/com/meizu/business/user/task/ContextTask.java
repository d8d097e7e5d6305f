/*
 * Base for tasks driven through doRequest rather than execute, so execute here only returns null.
 * Subclasses prepare and send a request from a context, request JSON and URL. They can hold typed
 * request and response objects, a data store and an APDU executor.
 */
package com.meizu.business.user.task;

import android.content.Context;

import com.meizu.apdu.ApduCommandExecutor;
import com.meizu.business.data.DataStore;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;

public abstract class ContextTask<Req,Res> extends BaseTask<Req> {
    protected Req request;
    protected Res response;
    protected DataStore store = new DataStore();
    /** Runs a script step's APDU commands (SnbTask). */
    protected ApduCommandExecutor apduExecutor = new ApduCommandExecutor();

    @Override
    public String execute(TaskParam param) throws SnowballException{
        return null;
    }

    protected abstract void prepare(Context context, String requestJson, String url) throws SnowballException;
    protected abstract TaskResult<String> doRequest(Context context, String requestJson, String url)throws SnowballException;

}
