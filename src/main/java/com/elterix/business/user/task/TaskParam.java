package com.elterix.business.user.task;

import android.content.Context;

/**
 * 封装service task的输入参数
 */
public class TaskParam {

    /**
     * task包含的描述操作的 operation参数。
     */
    private String operation;

    /**
     * task包含的描述操作的 inputParam参数
     */
    private String inputParam;

    /**
     * Context handed to the task; WTaskCardSwitch passes it straight to switchCard, so callers
     * must set it before executeTask.
     */
    private Context context;

    /**
     * 获取 task包含的描述操作的 inputParam参数
     *
     * @return task包含的描述操作的 inputParam参数
     */
    public String getInputParam() {
        return inputParam;
    }

    /**
     * 获取 task包含的描述操作的 operation参数
     *
     * @return task包含的描述操作的 operation参数
     */
    public String getOperation() {
        // Wrapper tasks overwrite this in executeTask, so any value set by the caller is replaced
        // before WTaskBase sees it.
        return operation;
    }

    /**
     * 设置 task包含的描述操作的参数operation
     *
     * @param operation task包含的描述操作的参数operation
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * 设置 task包含的描述操作的参数inputParam
     *
     * @param inputParam task包含的描述操作的参数inputParam
     */
    public void setInputParam(String inputParam) {
        this.inputParam = inputParam;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context pContext) {
        this.context = pContext;
    }
}
