package session;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The sharing session ids of the share list last loaded by the car-key manager screen. A load
 * with no shares (or a failed one) stores null, meaning none is known.
 */
public final class SessionCache {

    private static volatile Set<String> sSessionIds;

    private SessionCache() {
    }

    public static void update(Set<String> sessionIds) {
        // Stores an unchangeable copy, so later changes to the caller's set do not show here. Null
        // stays null.
        sSessionIds = sessionIds == null ? null : Collections.unmodifiableSet(new HashSet<>(sessionIds));
    }
}
