/*
 * Plain holder of five string fields, each with a getter and a setter; a field that is never set
 * stays null. @Keep on the class and on every field stops code shrinking from removing or renaming
 * them, so their snake_case names stay as written.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

/** Fields every request to the TSM server carries: the command, its extra info and the caller's package. */
@Keep
public class MzRequest {
    @Keep
    private String command;
    @Keep
    private String extra_info;
    @Keep
    private String package_name;
    /**
     * The version code is held as text, not as a number.
     */
    @Keep
    private String package_version_code;
    @Keep
    private String package_version_name;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_version_code() {
        return package_version_code;
    }

    public void setPackage_version_code(String package_version_code) {
        this.package_version_code = package_version_code;
    }

    public String getPackage_version_name() {
        return package_version_name;
    }

    public void setPackage_version_name(String package_version_name) {
        this.package_version_name = package_version_name;
    }
}
