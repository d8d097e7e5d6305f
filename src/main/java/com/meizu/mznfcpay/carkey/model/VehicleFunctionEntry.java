package com.meizu.mznfcpay.carkey.model;

/**
 * One row of the my-vehicle function list: its title and its type (0 car app, 1 card detail,
 * 2 find car, 3 link, 4 OPA update).
 */
public class VehicleFunctionEntry {
    private final String title;
    /**
     * The range 0 to 4 is not checked here.
     */
    private final int type;

    public VehicleFunctionEntry(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
