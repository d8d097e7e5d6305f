package insets;

/**
 * The system bar insets of the window last seen, so views can size themselves without their own
 * insets listener. getInstance() is null until a window has reported its insets.
 */
public class WindowInsetsInfo {

    private static WindowInsetsInfo instance;

    public int topInset;
    public int bottomInset;

    public static WindowInsetsInfo getInstance() {
        return instance;
    }

    public static void update(int topInset, int bottomInset) {
        WindowInsetsInfo info = new WindowInsetsInfo();
        info.topInset = topInset;
        info.bottomInset = bottomInset;
        // A new object replaces the old one, so a held instance keeps its old values. Call
        // getInstance() again for the current insets.
        instance = info;
    }
}
