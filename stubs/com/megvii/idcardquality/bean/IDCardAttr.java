// Stand-in for the face/ID-card scan SDK's card attributes (a device-level SDK).
package com.megvii.idcardquality.bean;

public class IDCardAttr {
    public enum IDCardSide {
        IDCARD_SIDE_FRONT, IDCARD_SIDE_BACK
    }
}
