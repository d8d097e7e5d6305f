/*
 * Carries a business serial number together with an sp_id, which the constructor sets to a fixed
 * string, and renders both as an ampersand-joined string of key=value pairs.
 */
package com.meizu.cardwallet.data.snbdata;

import androidx.annotation.Keep;
import android.text.TextUtils;

@Keep
public class SnbToken {

    private String biz_serial_no;

    public String getBiz_serial_no() {
        return biz_serial_no;
    }

    public void setBiz_serial_no(String biz_serial_no) {
        this.biz_serial_no = biz_serial_no;
    }

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    private String sp_id;

    public SnbToken(String biz_serial_no) {
        this.biz_serial_no = biz_serial_no;
        this.sp_id = "YOUR_SP_ID";
    }

    @Override
    public String toString() {
        // Values are not URL-encoded, and a null serial prints as biz_serial_no=null.
        return TextUtils.join("&", new String[]{
                "biz_serial_no=" + biz_serial_no,
               "sp_id=" + sp_id});
    }
}
