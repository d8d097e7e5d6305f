/*
 * Gathers the fields of one ad statistics report through a Builder and flattens them into a string
 * map for upload. Callers chain setters on StatsParams.builder(), then call build() to copy the
 * values into a new StatsParams, then call toMap() to get the request parameters.
 */
package com.meizu.flyme.appcenter.appcentersdk.b;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告统计数据上报
 */
public class StatsParams {
    /*** 页面中资源位id*/
    private String positionId;
    /*** 搜索关键字(非必需)*/
    private String keyword;
    /*** 本次广告请求的记录ID*/
    private String requestId;
    /*** 监测业务类型*/
    private String biz;
    /*** 下载包*/
    private String downloadPkg;
    /*** APP安装状态*/
    private String status;
    /*** 用户行为*/
    private String action;

    /**
     * Returns a new HashMap on each call and adds a key only when its field is neither null nor
     * empty, so absent fields are left out rather than sent blank. For example, positionId "12",
     * keyword "" and action "click" give {position_id=12, action=click}, with no kw entry.
     */
    public Map<String, String> toMap() {
        Map<String, String> result = new HashMap<String, String>();
        if (!TextUtils.isEmpty(this.positionId)) {
            result.put("position_id", this.positionId);
        }

        if (!TextUtils.isEmpty(this.requestId)) {
            result.put("request_id", this.requestId);
        }
        if (!TextUtils.isEmpty(this.keyword)) {
            // The keyword is sent under the short key kw, while the other keys are the snake_case
            // form of the field names.
            result.put("kw", this.keyword);
        }
        if (!TextUtils.isEmpty(this.biz)) {
            result.put("biz", this.biz);
        }
        if (!TextUtils.isEmpty(this.downloadPkg)) {
            result.put("download_pkg", this.downloadPkg);
        }
        if (!TextUtils.isEmpty(this.status)) {
            result.put("status", this.status);
        }
        if (!TextUtils.isEmpty(this.action)) {
            result.put("action", this.action);
        }

        return result;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters store values as given, including null or empty, and return the same builder for
     * chaining; empty values are filtered later by toMap.
     */
    public static class Builder {
        /*** 页面中资源位id*/
        private String positionId;
        /*** 本次广告请求的记录ID*/
        private String requestId;
        /*** 搜索关键字(非必需)*/
        private String keyword;
        /*** 监测业务类型*/
        private String biz;
        /*** 下载包*/
        private String downloadPkg;
        /*** APP安装状态*/
        private String status;
        /*** 用户行为*/
        private String action;

        public Builder positionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder keyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder biz(String biz) {
            this.biz = biz;
            return this;
        }

        public Builder downloadPkg(String downloadPkg) {
            this.downloadPkg = downloadPkg;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        /**
         * Copies the current values into a new object, so later setter calls on this builder leave
         * already-built params unchanged and one builder can produce several variants.
         */
        public StatsParams build() {
            StatsParams params = new StatsParams();
            params.action = this.action;
            params.biz = this.biz;
            params.keyword = this.keyword;
            params.downloadPkg = this.downloadPkg;
            params.positionId = this.positionId;
            params.requestId = this.requestId;
            params.status = this.status;
            return params;
        }
    }
}
