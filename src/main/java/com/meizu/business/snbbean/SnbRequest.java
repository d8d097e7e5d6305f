/*
 * Carries the fields of one request to the server: identity and order fields, an action type, the
 * current step, the session and command results, and extra info. Field names keep their
 * underscores as written. Most fields start null, but the current step starts at "BOF". Several
 * fields have setters and no getters here.
 */
package com.meizu.business.snbbean;

public class SnbRequest {

    private String access_token;
    private String target_id;
    private String city_code;
    private String sp_order_no;
    private String app_code;

    private String action_type;
    /**
     * A request built without calling setCurrent_step carries "BOF" as its step.
     */
    private String current_step = "BOF";

    private String session;
    /**
     * Holds the value passed to setCommand_results and has no getter in this class.
     */
    private CommandResults command_results;

    private String extra_info;

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setSp_order_no(String sp_order_no) {
        this.sp_order_no = sp_order_no;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public void setCurrent_step(String current_step) {
        this.current_step = current_step;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setCommand_results(CommandResults command_results) {
        this.command_results = command_results;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getCurrent_step() {
        return current_step;
    }

    public String getExtra_info() {
        return extra_info;
    }

    /**
     * Non-static inner class, so an ExtraInfo can only be created through an existing SnbRequest,
     * as in request.new ExtraInfo(). It is a separate type from the String field extra_info.
     */
    public class ExtraInfo {
        private String mob_num;

        public void setMob_num(String mob_num) {
            this.mob_num = mob_num;
        }

        public String getMob_num() {
            return mob_num;
        }
    }
}
