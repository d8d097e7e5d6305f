// Stand-in for the smart access-card (door-card copy) SDK: an SDK failure with a numeric code (unchecked: the SDK's SE
// presenter throws it from methods that declare nothing).
package com.elterix.smartAC.common;

public class SmartAccessCardException extends RuntimeException {
    private final int code;

    public SmartAccessCardException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SmartAccessCardException{code=" + code + ", message=" + getMessage() + "}";
    }
}
