/*
 * Describes one command by name, category, parameter and description, all free-form strings set
 * one by one after the no-argument constructor. Unlike the other beans here, it carries no @Keep.
 */
package com.meizu.business.bean;

public class CmdInfo {
    private String cmdName;
    private String cmdCategory;
    private String cmdParam;
    private String cmdDescription;

    public CmdInfo() {
        super();
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public String getCmdName() {
        return this.cmdName;
    }

    public void setCmdCategory(String cmdCategory) {
        this.cmdCategory = cmdCategory;
    }

    public String getCmdCategory() {
        return this.cmdCategory;
    }

    public void setCmdParam(String cmdParam) {
        this.cmdParam = cmdParam;
    }

    public String getCmdParam() {
        return this.cmdParam;
    }

    public void setCmdDescription(String cmdDescription) {
        this.cmdDescription = cmdDescription;
    }

    public String getCmdDescription() {
        return this.cmdDescription;
    }

    @Override
    public String toString() {
        // String.format renders an unset field as null, e.g. only cmdName "reset" set gives
        // "cmdName:reset, cmdCategory:null, cmdParam:null, cmdDescription:null".
        return String.format("cmdName:%s, cmdCategory:%s, cmdParam:%s, cmdDescription:%s"
                , cmdName, cmdCategory, cmdParam, cmdDescription);
    }
}
