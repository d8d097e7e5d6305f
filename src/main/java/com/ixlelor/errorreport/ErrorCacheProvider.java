/*
 * Supplies the ErrorCache that ErrorReportManager uses to hold serialized error reports until they
 * are uploaded. Every cache object it creates works on one static, synchronized list of strings.
 * Entries therefore outlive any single cache object, and they are held in memory only.
 */
package com.ixlelor.errorreport;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ErrorCacheProvider {

    /**
     * Oldest entries sit at index 0; new ones are appended at the end.
     */
    private static volatile List<String> errorCacheList = Collections.synchronizedList(new ArrayList<String>());

    public static ErrorReportManager.ErrorCache createErrorCache() {
        return new ErrorReportManager.ErrorCache() {
            @Override
            public List<String> getCachedErrors(int uploadSize) {
                List<String> errorList = null;
                if (errorCacheList.size() > 0) {
                    // Copies min(count, uploadSize) entries from the front, so 7 entries with
                    // uploadSize 5 give the first 5. It returns null rather than an empty list
                    // when nothing is cached.
                    int size = errorCacheList.size() < uploadSize ? errorCacheList.size() : uploadSize;
                    errorList = new ArrayList<>(errorCacheList.subList(0, size));
                }
                return errorList;
            }

            @Override
            public void addError(String errorInfo) {
                try {
                    // Caps the list near 500 entries. From KitKat on, the 50 oldest are dropped
                    // before the new entry is added; on older versions a full list rejects the new
                    // entry.
                    if (errorCacheList.size() >= 500) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // drop the 50 oldest entries
                            for (int index = 0; index < 50; index++) {
                                errorCacheList.remove(0);
                            }
                        } else {
                            return;
                        }
                    }
                } catch (Exception ignored) {
                }
                errorCacheList.add(errorInfo);
            }

            @Override
            public void removeOldest(int uploadSize) {
                int size = errorCacheList.size() < uploadSize ? errorCacheList.size() : uploadSize;
                // Removing from the highest index down keeps the lower indexes in place, so
                // exactly the first size entries are removed.
                for (int index = size - 1; index >= 0; index--) {
                    errorCacheList.remove(index);
                }
            }

            @Override
            public long getCount() {
                return errorCacheList.size();
            }

            @Override
            public void clear() {
                // Only recreates the list when it is null; entries already in it are kept.
                ensureCacheList();
            }
        };
    }

    private static void ensureCacheList() {
        if (errorCacheList == null) {
            errorCacheList = Collections.synchronizedList(new ArrayList<String>());
        }
    }

}
