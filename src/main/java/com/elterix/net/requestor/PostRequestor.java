/*
 * Builds a POST request from the stored URL, headers, params and tag. If a content type is set,
 * JsonUtil.getJsonString turns the params map into a string body with that media type. Otherwise
 * params with non-empty keys become a form-encoded body. Headers are added one by one, and the tag
 * is set only when it is non-null.
 */
package com.elterix.net.requestor;

import android.text.TextUtils;

import com.elterix.net.RequestParams;
import com.elterix.common.util.JsonUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PostRequestor extends AbsRequestor {

	public PostRequestor(String url, Map headers, Map params,
			String contentType,Object tag) {
		super(url, headers, params, contentType,tag);
	}

	public PostRequestor(RequestParams params) {
		super(params);
	}

	@Override
	public Request buildRequest() {
        Request request;
        // An empty or null URL is rejected before any body or header work happens.
        if(TextUtils.isEmpty(getUrl())) {
            throw new IllegalArgumentException("request url can't be empty or null!");
        } else {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            RequestBody requestBody = null;
            // A non-null content type takes this branch even when params are null, so the form
            // builder is never used.
            if(this.getContentType() != null) {
                requestBody = RequestBody.create(MediaType.parse(this.getContentType()), JsonUtil.getJsonString(this.getParams()));
            } else {
                HashMap builder;
                // With no content type and null params, requestBody stays null and an empty
                // body is posted instead.
                if(this.getParams() != null) {
                    builder = (HashMap)this.getParams();
                    Iterator iter = builder.entrySet().iterator();

                    while(iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        // Keys and values are cast to String, so any other type throws
                        // ClassCastException.
                        if(!TextUtils.isEmpty((CharSequence)entry.getKey())) {
                            formEncodingBuilder.add((String)entry.getKey(), (String)entry.getValue());
                        }
                    }

                    requestBody = formEncodingBuilder.build();
                }
            }

            Request.Builder builder1 = new Request.Builder();
            Map headerMap;
            if(this.getHeaders() != null) {
                headerMap = this.getHeaders();
                Iterator iter1 = headerMap.entrySet().iterator();

                while(iter1.hasNext()) {
                    Map.Entry entry1 = (Map.Entry)iter1.next();
                    // addHeader appends rather than replaces, though a Map supplies each name only
                    // once.
                    builder1.addHeader((String)entry1.getKey(), (String)entry1.getValue());
                }
            }

            // OkHttp's post does not accept a null body, hence the zero-length body when neither
            // branch produced one.
            builder1.url(this.getUrl()).post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
            if(this.getTag() != null) {
                builder1.tag(this.getTag());
            }

            request = builder1.build();
        }
        return request;
	}

}
