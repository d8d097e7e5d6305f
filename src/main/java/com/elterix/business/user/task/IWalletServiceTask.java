package com.elterix.business.user.task;

import android.content.Context;

import com.meizu.tsmcommon.exception.SnowballException;

/**
 * 钱包服务Task接口
 */
public interface IWalletServiceTask {

    /**
     * 执行服务Task, 代理实际的服务方法
     *
     * @param param 服务Task输入参数
     * @return 执行结果json字符串
     */
    public String executeTask(TaskParam param) throws SnowballException;

    /**
     * 是否需要网络
     */
    public boolean isNeedNetWork(Context context) throws SnowballException;

}
