// Stand-in for the smart access-card (door-card copy) SDK: the issuing task created from a card's raw data.
package com.elterix.smartAC.common.bean;

public class Task {
    public String taskNo;

    public Task(String taskNo) {
        this.taskNo = taskNo;
    }
}
