/*
 * Maps a source string to a numeric code: the one recognized value gives SOURCE_360 (360), and
 * anything else, including null or empty, gives -1.
 */
package com.meizu.flyme.appcenter.appcentersdk;

import android.text.TextUtils;

public class SourceUtil {
    public static final int SOURCE_360 = 360;

    public static int getSourceCode(String source) {
        int code = -1;
        if (!TextUtils.isEmpty(source)) {
            switch (source) {
                case "search_360":
                    code = SOURCE_360;
                    break;
            }
        }
        return code;
    }
}
