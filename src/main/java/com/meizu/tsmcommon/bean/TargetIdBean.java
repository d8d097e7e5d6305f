package com.meizu.tsmcommon.bean;

/** The target applet id a script task input may carry in place of instance_id. */
public class TargetIdBean {
    public String target_id;
}
