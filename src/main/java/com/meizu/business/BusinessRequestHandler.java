/*
 * Contract for running a business task with a context and raw request parameter, returning a
 * string result.
 */
package com.meizu.business;

import android.content.Context;

import com.meizu.business.user.task.BaseTask;

/**
 * processor of business request
 * */
public interface BusinessRequestHandler {

    String process(BaseTask task, Context context, String inputApiRequestParam);

}
