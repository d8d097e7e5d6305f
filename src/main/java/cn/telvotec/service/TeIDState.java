/*
 * Two-character state codes returned to clients, for example by eIDAvailable, which uses "04" and
 * "20". KEY is different: it holds "eid_state" instead of a code. value() returns the stored
 * string.
 */
package cn.telvotec.service;

public enum TeIDState {
    KEY("eid_state"),
    TEID_NOT_AVAILABLE_NOT_SUPPORT_ALL("00"),
    TEID_NOT_AVAILABLE_SUPPORT_EID_DIGITAL_ID("01"),
    TEID_NOT_AVAILABLE_SUPPORT_EID("02"),
    TEID_NOT_AVAILABLE_SUPPORT_ALL("04"),
    TEID_AVAILABLE_SUPPORT_EID("10"),
    TEID_AVAILABLE_SUPPORT_EID_DIGITAL_ID("12"),
    TEID_AVAILABLE_EID_DIGITAL_ID("14"),
    TEID_AVAILABLE_EID("18"),
    TEID_AVAILABLE_EID_DIGITAL_ID_AND_EID("20");

    private String state;
    TeIDState(String state) {
        this.state = state;
    }

    public String value() {
        return this.state;
    }
}
