/*
 * Mutable holder for a task's input JSON and Android context. @Keep stops code shrinking from
 * removing or renaming the class and its members.
 */
package com.meizu.business.user.task;

import android.content.Context;
import androidx.annotation.Keep;

@Keep
public class TaskParam {

    @Keep
    private String inputParam;
    @Keep
    private Context context;

    @Keep
    public String getInputParam() {
        return inputParam;
    }

    @Keep
    public void setInputParam(String inputParam) {
        this.inputParam = inputParam;
    }

    @Keep
    public Context getContext() {
        return context;
    }

    @Keep
    public void setContext(Context context) {
        this.context = context;
    }
}
