package com.meizu.apdu;

import android.content.Context;

import com.meizu.apdu.channel.Channel2;
import com.meizu.apdu.bean.Content;
import com.meizu.tsmcommon.bean.TaskResult;
import com.meizu.tsmcommon.exception.SnowballException;

/**
 * CPLC, Channel, transmit
 */
public interface ApduExecutor {
    /**
     * CPLC, Channel, transmit
     * @param context Context
     * @param content Apdu执行条件
     * @return TaskResult
     */
    TaskResult<Content> executeApdu(Context context, Content content);

    /**
     * Fetch Channel
     * @param context Context
     * @param content Content
     * @return TaskResult holding the Channel2
     */
    TaskResult<Channel2> fetchChannel(Context context, Content content) throws SnowballException;

    /**
     * close all channels
     */
    void closeChannlAll();

    void release();
}
