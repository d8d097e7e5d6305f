package cache;

import com.meizu.mznfcpay.buscard.model.ShiftCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The transit cards this account can shift in (moved from another phone), as last fetched from the
 * wallet server, kept in memory for this process.
 */
public class ShiftCardCache {
    private static final ShiftCardCache INSTANCE = new ShiftCardCache();

    /**
     * Volatile, so a new list is seen by readers on any thread; setList only swaps the reference.
     */
    private volatile List<ShiftCardInfo> list;

    public static ShiftCardCache getInstance() {
        return INSTANCE;
    }

    /** A copy of the cached list, or null before any list was cached. */
    public List<ShiftCardInfo> getList() {
        // One read of the field, so the check and the copy see the same list.
        List<ShiftCardInfo> current = list;
        return current == null ? null : new ArrayList<>(current);
    }

    public void setList(List<ShiftCardInfo> infos) {
        list = infos == null ? null : new ArrayList<>(infos);
    }
}
