package config;

/**
 * Parameters of the TSM platform's applet scripts (DKAppletDeleteJob runs "deleteDka" with them);
 * null until the platform's configuration sets them, and the script then runs without any.
 */
public class ScriptConfig {
    private static final ScriptConfig INSTANCE = new ScriptConfig();

    /**
     * Set by the platform's configuration and read when a script runs; it stays null until that
     * happens.
     */
    public String scriptParams;

    public static ScriptConfig getInstance() {
        return INSTANCE;
    }
}
