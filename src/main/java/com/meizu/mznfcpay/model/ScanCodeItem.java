/*
 * A BaseCardItem for scan-code quick pay, named from a string resource at construction, whose
 * quick-pay reference id is always "ScanCodeItem".
 */
package com.meizu.mznfcpay.model;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;

public class ScanCodeItem extends BaseCardItem {
    public ScanCodeItem(){
        setCardName(MeizuPayApp.getAppContext().getResources().getString(R.string.scan_code_quickpay_name));
    }

    @Override
    public String getQuickPayCardRefId() {
        return "ScanCodeItem";
    }
}
