/*
 * Builds a GET request by appending the params to the URL as a query string, and sets the tag only
 * when one is present; an empty or null URL throws IllegalArgumentException.
 */
package com.elterix.net.requestor;

import android.text.TextUtils;

import com.elterix.net.RequestParams;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GetRequestor extends AbsRequestor {

	public GetRequestor(String url, Map params ,Object tag) {
		super(url, params, tag);
	}

	public GetRequestor(String url, Object tag) {
		super(url, null, tag);
	}

	public GetRequestor(RequestParams params) {
		super(params);
	}

	@Override
	public Request buildRequest() {
		Request.Builder builder = new Request.Builder();
		if (TextUtils.isEmpty(getUrl())) {
			throw new IllegalArgumentException(
					"request url can't be empty or null!");
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(getUrl());
		if (getParams() != null) {
			urlBuilder.append("?");
			int index = 1;
			HashMap params = (HashMap) getParams();
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			int size = params.size();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				urlBuilder.append(entry.getKey() + "=" + entry.getValue());
				// index counts entries from 1, so '&' follows every entry except the last.
				if (index < size) {
					urlBuilder.append("&");
				}
				index++;
			}
		}
		builder.url(urlBuilder.toString());
        if(getTag()!=null) {
            builder.tag(getTag());
        }
		return builder.build();
	}

}
