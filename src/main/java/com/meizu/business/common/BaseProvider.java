/*
 * Routes a named business operation to a task: service gets one from TaskFactory by operation name
 * and this provider's category, then has a BusinessRequestProcessor run it with the context and
 * request text and returns its string result. Subclasses fix the category and wrap each operation
 * name in a method.
 */
package com.meizu.business.common;

import android.content.Context;

import com.meizu.business.BusinessRequestHandler;
import com.meizu.business.BusinessRequestProcessor;
import com.meizu.business.user.task.BaseTask;
import com.meizu.business.user.task.TaskFactory;

public class BaseProvider {
    protected Context mContext;
    protected BusinessRequestHandler iBusinessProcess;
    protected int mProviderCate;

    public BaseProvider(Context context, int providerCate){
        this.mContext = context;
        this.mProviderCate = providerCate;
        this.iBusinessProcess = new BusinessRequestProcessor();
    }

    /**
     * 业务逻辑请求分发，统一分发到task进行；
     */
    public String service(String optName, String reqContent){
        BaseTask task = TaskFactory.create(optName, this.mProviderCate);
        // getContext is read on each call, so a setContext changes the context used by later
        // requests.
        return iBusinessProcess.process(task, this.getContext(), reqContent);
    }

    public BusinessRequestHandler getiBusinessProcess() {
        return iBusinessProcess;
    }

    public void setContext(Context context){
        this.mContext = context;
    }

    public Context getContext(){
        return this.mContext;
    }

}
