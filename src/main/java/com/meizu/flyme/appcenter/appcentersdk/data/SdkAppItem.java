/*
 * Holds one app's listing data as public mutable fields with no methods or checks, so callers fill
 * it and read it directly. tags keeps a raw JSONObject and price is a double; every other field is
 * an int or a String.
 */
package com.meizu.flyme.appcenter.appcentersdk.data;

import org.json.JSONObject;

/**
 * App信息
 *
 */

public class SdkAppItem {
    public int id;
    public String name;
    public String publisher;
    public String recommend_desc;
    public int app_type;
    public String thumbnail;
    public double price;
    public int status;
    public int star;
    public int tag_id;
    public int rank_id;
    public JSONObject tags;
    public int size;
    public int download_count;

    public int download7day_count;
    public String icon;
    public int package_id;
    public int version_code;
    public String version_name;
    public String version;
    public String url;
    public int category;
    public int category_id;
    public String category_name;
    public int source;
    public int s_position;
    public String custom_icon;
    public int booking_status;
    public int block_id;
    public int unit_id;
    public int booking_num;
    public String bg_color;
    public int special_id;
    public String software_file;
    public int evaluate_count;
    public String package_name;
    public int booking_sale_time;
    /**
     * Held as an int, whereas StatsParams.Builder.positionId takes a String, so it needs a
     * conversion such as String.valueOf before it can go there.
     */
    public int position_id;
    public int page_id;
    public String ab_test;
    public int install_count;
    public String request_id;
}
