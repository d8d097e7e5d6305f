package config;

/**
 * The function areas of a car key's screen, as bits of its function-area value: the basic area
 * (lock, unlock, trunk by the key itself) and the remote-control area (commands through the server).
 */
public class AbilityFlags {
    public static final int FUNCTION_AREA_DEFAULT = 0x1;
    /**
     * Each area is a single bit, so areas combine by OR: 0x1 | 0x2 = 0x3 means both areas.
     */
    public static final int FUNCTION_AREA_REMOTE_CTRL = 0x2;
    /** The same bits as the abilities a shared key is given: the digital key itself, remote control. */
    public static final int ABILITY_DIGITAL_KEY = FUNCTION_AREA_DEFAULT;
    public static final int ABILITY_REMOTE_CONTROL = FUNCTION_AREA_REMOTE_CTRL;
}
