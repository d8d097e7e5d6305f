package paycode;

/**
 * State of the pay code feature.
 */
public class PayCodeState {

    /**
     * Whether the pay code config is enabled; off until the config turns it on.
     */
    public static class Config {

        /**
         * volatile so a change made on one thread is seen on the others. It is false until
         * setEnabled(true).
         */
        private static volatile boolean enabled;

        public static boolean isEnabled() {
            return enabled;
        }

        public static void setEnabled(boolean value) {
            enabled = value;
        }
    }
}
