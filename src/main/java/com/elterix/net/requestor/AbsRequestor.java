/*
 * Holds the URL, headers, params, content type and tag that request builders share; subclasses
 * read them through the getters and implement buildRequest. The RequestParams and (url, params,
 * tag) constructors use the URL as the tag when none is given, while the five-argument constructor
 * stores a null tag as is.
 */
package com.elterix.net.requestor;

import com.elterix.net.RequestParams;

import java.util.Map;

/**
 * 
 * @class 描述 http 基本请求
 *
 */
public abstract class AbsRequestor implements IRequestor {

	private String url;
	private Map headers;
	private Map params;
	private String contentType;
    private Object tag;

	public AbsRequestor(RequestParams param) {
		this(param.getUrl(), param.getHeaders(), param.getParams(), param
				.getContentType(),param.getTag());
        // Runs after the delegated constructor has stored the null tag, replacing it with the URL.
        if (param.getTag() == null){
            tag = param.getUrl();
        }
    }

	public AbsRequestor(String url, Map headers, Map params, String contentType,Object tag) {
		this.url = url;
        this.tag = tag;
        this.params = params;
		this.headers = headers;
		this.contentType = contentType;
	}

	public AbsRequestor(String url, Map params, Object tag) {
		this(url, null, params, null, tag);
        if (tag == null){
            this.tag = url;
        }
    }

	public String getUrl() {
		return url;
	}

    public Object getTag(){
        return tag;
    }
	public Map getParams() {
		return params;
	}

	public Map getHeaders() {
		return headers;
	}

	public String getContentType() {
		return contentType;
	}

}
