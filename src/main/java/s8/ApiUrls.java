package s8;

/**
 * Backend addresses of the union-pay user checks (real name, phone and device bind, unbind,
 * agreement state). Like every backend address they go to the backend setting's host.
 */
public final class ApiUrls {
    /**
     * Every address below is built from this host.
     */
    private static final String HOST = "https://nfc-pay.example";

    /**
     * All paths sit under /oauth/union/user/ on that host.
     */
    public static final String REAL_NAME_URL = HOST + "/oauth/union/user/authRealName.do";
    public static final String BIND_PHONE_URL = HOST + "/oauth/union/user/bindPhone.do";
    public static final String USER_STATE_URL = HOST + "/oauth/union/user/userState.do";
    public static final String UNBIND_URL = HOST + "/oauth/union/user/unbind.do";
    public static final String AGREE_STATUS_URL = HOST + "/oauth/union/user/agreeStatus.do";
    /** The SE id the backend keeps for this phone's CPLC (our name, after the job's getSEIDFromServer). */
    public static final String SEID_URL = HOST + "/oauth/union/user/getSeid.do";

    /**
     * This class only holds constants.
     */
    private ApiUrls() {
    }
}
