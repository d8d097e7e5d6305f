package com.meizu.mznfcpay.common.util;

/**
 * Debug switches, all off in a release build.
 */
public class DebugFlags {
    /** Points the SDKs at their sandbox (test) servers. */
    public static boolean isTestEnv = false;

    /** Debug: delete transit cards on the SE even when their own app should do it. */
    public static boolean SKIP_DELETE_APP = false;
    /** Car keys: the SDK demo app stands in for every car maker's app when it is installed. */
    public static boolean SDK_DEMO_ENABLED = false;
    /** Logs each trade record the trade jobs handle. */
    public static boolean LOG_TRADES = false;
    /** Car keys: show every key with the test VIN. */
    public static boolean FAKE_VIN = false;
    /** Car keys: treat every 3C key as verified (active). */
    public static boolean FORCE_3C_ACTIVE = false;
    /** Car keys: show only the basic function area. */
    public static boolean FORCE_BASIC_FUNCTION_AREA = false;
    /** Car keys: show the basic and the remote-control function areas. */
    public static boolean FORCE_FULL_FUNCTION_AREA = false;
    /** Car keys: treat every key as the owner's key. */
    public static boolean FORCE_OWNER_KEY = false;
    /** Car keys: never ask for the car maker's authorisation. */
    public static boolean SKIP_OEM_AUTH = false;
    /** Union-pay user checks (real name, phone bind, unbind): answer them here as passed, without the server. */
    public static boolean MOCK_UNION_USER = false;
    /** Debug UI: the eID and DCEP jobs fake their outcome without the SE or the server. */
    public static boolean DEBUG_UI = false;
    /** eID: the eID service is treated as absent (no id card). */
    public static boolean EID_DISABLED = false;
    /** eID: deleting the eID fails on purpose. */
    public static boolean debugDeleteFail = false;
    /** eID: a positive value fakes that expiry type, three days ahead, without the server. */
    public static int debugEidExpireType = 0;
    /** eID: the face image comes from a file instead of the liveness screen. */
    public static boolean debugFaceFromFile = false;
    /** eID: the cropped face image is saved next to the liveness files. */
    public static boolean debugSaveFace = false;
    /** eID, debug UI: true makes the faked face check fail. */
    public static boolean debugFaceResult = false;
    /** SE jobs: an SE connect error (400907) counts as failure instead of success. */
    public static boolean FAIL_ON_SE_CONNECT_ERROR = false;
    /** Car key, debug: issuing a car key (CarKeyOpenJob) succeeds without the SE or the server. */
    public static boolean MOCK_CAR_KEY_OPEN = false;

    /** Car-key pairing starts with a fixed test pairing code instead of the car maker's link. */
    public static boolean TEST_PAIRING = false;
    /** Adding a CCC key goes straight to NFC pairing (no UWB tries). */
    public static boolean DBG_CCC_ADD_NFC = false;
    /** The CCC add screen plays its pairing steps without a car (made-up key). */
    public static boolean DBG_CCC_MOCK_PAIRING = false;
    /** Car control tile: debug features of the control-center tile are on. */
    public static boolean debugEnabled = false;
    /** Car key, debug: issuing a BYD NFC key succeeds without the SE or the server. */
    public static boolean MOCK_BYD_CAR_KEY_OPEN = false;
    /** Transit station state: replay a fixed in/out pattern instead of the card's state. */
    public static boolean STATION_STATE_DEBUG = false;
    /** Debug builds: simulated car-key states (e.g. an RKE link) may stand in for the car's. */
    public static boolean DEBUG = false;
    /**
     * A switch of its own beside DEBUG; setting one leaves the other as it is. It starts false.
     */
    public static boolean IS_DEBUG = false;
    /** Tester builds: the car-key detail asks before it loads a key's info (the Tester app picks the key's state). */
    public static boolean TESTER_ENABLED = false;
    /** Car keys: the makers' apps are simulated (demo build) / their link events are toasted. */
    public static boolean DEMO_MODE = false;
    /**
     * Starts false like the rest. None of these is final, so a value set at run time reaches every
     * check made after it.
     */
    public static boolean DEBUG_TOAST = false;

    /** Debug: deleting a transit card for another app answers done without touching the SE. */
    public static boolean skipCardDelete = false;
    /** Car key deletes answer a made-up success or failure instead of asking the TSM. */
    public static boolean useMockResult = false;
    /** Debug: another app's NFC key issue skips asking the server whether the brand has NFC keys. */
    public static boolean skipNfcDkCheck = false;
    /** Debug: a request whose signature the backend rejects is still served (checked locally only). */
    public static boolean allowSignFailure = false;
    /** eID, debug: the eID card face shows sample holder data when the applet gave no number. */
    public static boolean useMockData = false;
    /** eID, debug: the opening flow skips the liveness screen and goes straight to the face check. */
    public static boolean useSilentLiveness = false;
}
