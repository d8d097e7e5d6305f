package cardissue;

import com.meizu.mznfcpay.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a transit card may be issued beside the cards already on the phone: the server's app list
 * names, per card, the instance ids it cannot stand beside (its mutex list).
 */
public class MutexChecker {
    private final String instanceId;
    private final List<String> mutexList = new ArrayList<>();

    public MutexChecker(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setMutexList(List<String> list) {
        // Cleared first, so each call replaces the list; null leaves it empty.
        mutexList.clear();
        if (list != null) {
            mutexList.addAll(list);
        }
    }

    /** True when the card on the phone (aid) is in the mutex list of the card to issue. */
    public boolean isMutexWith(String aid) {
        // A null aid, or the card to issue itself, never counts as a mutex.
        if (aid == null || StringUtils.equalsAid(aid, instanceId)) {
            return false;
        }
        // True on the first listed instance id that equalsAid matches.
        for (String mutex : mutexList) {
            if (StringUtils.equalsAid(aid, mutex)) {
                return true;
            }
        }
        return false;
    }
}
