package com.meizu.tsmcommon.bean;

/**
 * Result of one TSM task as the callers' JSON carries it: result_code, result_msg and the data
 * the task produced (type T).
 */
public class TaskResult<T> {
    /**
     * Gson writes these field names as the JSON keys, so renaming a field changes the reply.
     */
    private String result_code;
    private String result_msg;
    private T data;
    /** The last APDU the task sent to the SE, with its answer. */
    private Command last_cmd;

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Command getLastCmd() {
        return last_cmd;
    }

    /**
     * The JSON key is last_cmd, the field name, not the accessor name.
     */
    public void setLastCmd(Command lastCmd) {
        this.last_cmd = lastCmd;
    }
}
