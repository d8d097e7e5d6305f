package cardissue;

import android.text.TextUtils;

/** The mutex check for the card to issue; none without an instance id. */
public class MutexCheckerFactory {
    public MutexChecker create(String instanceId) {
        // Null for a null or empty id, so callers must check for null before isMutexWith.
        return TextUtils.isEmpty(instanceId) ? null : new MutexChecker(instanceId);
    }
}
