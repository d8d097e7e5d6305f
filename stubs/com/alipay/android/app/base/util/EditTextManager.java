// Stand-in for the cashier SDK's com.alipay.android.app.base.util.EditTextManager: gives the text of
// a trade's secure password field, kept by the secure input's EditTextUtil.
package com.alipay.android.app.base.util;

import com.alipay.android.app.ui.keep.edit.EditTextUtil;

public class EditTextManager {
    private static final EditTextUtil EDIT_TEXT_UTIL = new EditTextUtil();

    public static EditTextUtil getEditTextUtil() {
        return EDIT_TEXT_UTIL;
    }

    public static String getText(int bizId) {
        return EDIT_TEXT_UTIL.getText(bizId);
    }
}
