/*
 * Reads and writes a fragment manager's private mStateSaved flag through reflection, keeping one
 * cached Field for androidx FragmentManager instances and one for any other container. Both public
 * methods resolve the field through ensureStateSavedField, then access it on the given object,
 * printing and absorbing failures.
 */
package flyme.support.v7.util;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;

public class StateSavedHelper {
    public static Field supportStateSavedField;
    public static Field platformStateSavedField;

    // Returns 1 if the state is saved, 0 if not, -1 if the field can't be read.
    public static int isStateSaved(Object container) {
        boolean isSupport = container instanceof FragmentManager;
        ensureStateSavedField(container, isSupport);
        try {
            // If the lookup failed the field is null, the access throws, and -1 is returned.
            Field field = isSupport ? supportStateSavedField : platformStateSavedField;
            boolean stateSaved = field.getBoolean(container);
            return stateSaved ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void setStateSaved(Object container, boolean saved) {
        boolean isSupport = container instanceof FragmentManager;
        ensureStateSavedField(container, isSupport);
        try {
            Field field = isSupport ? supportStateSavedField : platformStateSavedField;
            // A failure here leaves the flag unchanged and is only printed.
            field.setBoolean(container, saved);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches by kind, not by class: the first container of each kind fixes the Field used for
     * later ones, and a failed lookup stores null so the next call retries. getDeclaredField
     * searches only the runtime class's own declarations, not its superclasses.
     */
    private static void ensureStateSavedField(Object container, boolean isSupport) {
        if ((isSupport && supportStateSavedField != null)
                || (!isSupport && platformStateSavedField != null)) {
            return;
        }

        Field field = null;
        try {
            Class<?> containerClass = container.getClass();
            field = containerClass.getDeclaredField("mStateSaved");
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isSupport) {
            supportStateSavedField = field;
        } else {
            platformStateSavedField = field;
        }
    }
}
