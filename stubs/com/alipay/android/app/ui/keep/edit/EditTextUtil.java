// Stand-in for the cashier SDK's com.alipay.android.app.ui.keep.edit.EditTextUtil: the secure password
// input of each trade (biz id). The secure keyboard is not in this build, so no text is typed into it.
package com.alipay.android.app.ui.keep.edit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditTextUtil {
    private final Map<Integer, String> texts = new ConcurrentHashMap<>();

    public String getText(int bizId) {
        return texts.get(bizId);
    }

    public void clear(int bizId) {
        texts.remove(bizId);
    }
}
