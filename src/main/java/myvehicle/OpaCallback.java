package myvehicle;

/**
 * What the my-vehicle presenter reports to its screen: the selected vehicle's stored data
 * changed, and the OPA (over-the-air vehicle update) service answered whether the vehicle is
 * supported and whether an update waits.
 */
public interface OpaCallback {
    /**
     * The screen should read the selected vehicle's data again.
     */
    void onDataChanged();

    void onOpaUpdateChecked(boolean isSupport, boolean isNewUpdate);
}
