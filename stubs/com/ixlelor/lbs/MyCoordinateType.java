// Stand-in for the instalment-pay SDK's coordinate systems, with the map service's type ids (outside code).
package com.ixlelor.lbs;

public enum MyCoordinateType {
    WGS84(1), GCJ02(3), BD09LL(5);

    private final int id;

    MyCoordinateType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
