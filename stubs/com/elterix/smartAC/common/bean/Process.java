// Stand-in for the smart access-card (door-card copy) SDK: progress of an issuing task.
package com.elterix.smartAC.common.bean;

public class Process {
    public boolean executing;

    public Process(boolean executing) {
        this.executing = executing;
    }
}
