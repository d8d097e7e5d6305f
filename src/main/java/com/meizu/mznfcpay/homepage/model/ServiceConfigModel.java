/*
 * Holds one service feature's name, description, id, default setting and visibility setting.
 * obtain builds a fresh instance without a description; setDescription adds one and returns the
 * same object for chaining.
 */
package com.meizu.mznfcpay.homepage.model;

import androidx.annotation.Keep;

@Keep
public class ServiceConfigModel {

    /**
     * 功能名
     */
    public String name;
    /**
     * 功能说明
     */
    public String description;
    /**
     * 功能Id
     */
    public int id;
    /**
     * 功能缺省设置
     */
    public int init;
    /**
     * 功能设置
     */
    public int visible = 1;

    @Override
    public String toString() {
        // Labels itself ServiceCtrlModel rather than the class name, so logs show that name.
        return "ServiceCtrlModel{" +
                "name='" + name + '\'' +
                ", description=" + description +
                ", id=" + id +
                ", init=" + init +
                ", visible=" + visible +
                '}';
    }

    public static ServiceConfigModel obtain(String name, int id, int init, int visible) {
        ServiceConfigModel model = new ServiceConfigModel();
        model.name = name;
        model.id = id;
        model.init = init;
        model.visible = visible;
        return model;
    }

    public ServiceConfigModel setDescription(String description) {
        this.description = description;
        return this;
    }
}
