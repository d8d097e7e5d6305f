package cache;

import com.meizu.mznfcpay.model.GetAppListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The bus-card app list last fetched from the wallet server, kept in memory for this process so
 * jobs need not fetch it again.
 */
public class AppListCache {
    private static final AppListCache INSTANCE = new AppListCache();

    /**
     * Volatile, so a list set on one thread is seen by readers on other threads without locking;
     * setList swaps the reference and never edits the list in place.
     */
    private volatile List<GetAppListModel.App> list;

    public static AppListCache getInstance() {
        return INSTANCE;
    }

    /** A copy of the cached list, or null before any list was cached. */
    public List<GetAppListModel.App> getList() {
        // Read the field once, so the null check and the copy see the same list even if setList
        // runs in between.
        List<GetAppListModel.App> current = list;
        return current == null ? null : new ArrayList<>(current);
    }

    public void setList(List<GetAppListModel.App> apps) {
        // Copies on the way in and out keep callers from changing the cached list, though the App
        // objects themselves are shared.
        list = apps == null ? null : new ArrayList<>(apps);
    }

    /** The cached app of the instance id, or null. */
    public GetAppListModel.App findApp(String instanceId) {
        List<GetAppListModel.App> current = list;
        if (current == null || instanceId == null) {
            return null;
        }
        for (GetAppListModel.App app : current) {
            // The match ignores case, and the first matching app wins.
            if (app != null && instanceId.equalsIgnoreCase(app.instanceId)) {
                return app;
            }
        }
        return null;
    }
}
