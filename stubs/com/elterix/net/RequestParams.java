// Stand-in for the vendor network library's com.elterix.net.RequestParams (outside code).
package com.elterix.net;

import com.elterix.net.parser.IResponseParser;

import java.util.HashMap;
import java.util.Map;

/** What one request needs: url, headers, params (form or JSON body), content type, tag and parser. */
public class RequestParams {
    private String url;
    private Map headers;
    private HashMap params;
    private String contentType;
    private Object tag;
    private IResponseParser parser;

    public String getUrl() {
        return url;
    }

    public Map getHeaders() {
        return headers;
    }

    public HashMap getParams() {
        return params;
    }

    public void setParams(HashMap params) {
        this.params = params;
    }

    public String getContentType() {
        return contentType;
    }

    public Object getTag() {
        return tag;
    }

    public IResponseParser getParser() {
        return parser;
    }

    public void setParser(IResponseParser parser) {
        this.parser = parser;
    }

    @Override
    public String toString() {
        return "RequestParams{url=" + url + ", headers=" + headers + ", params=" + params
                + ", contentType=" + contentType + ", tag=" + tag + "}";
    }

    public static class Builder {
        private final RequestParams p = new RequestParams();

        public Builder setUrl(String url) {
            p.url = url;
            return this;
        }

        public Builder setHeaders(Map headers) {
            p.headers = headers;
            return this;
        }

        public Builder setParams(Map params) {
            p.params = params == null || params instanceof HashMap ? (HashMap) params : new HashMap(params);
            return this;
        }

        public Builder setContentType(String contentType) {
            p.contentType = contentType;
            return this;
        }

        public Builder setTag(Object tag) {
            p.tag = tag;
            return this;
        }

        public Builder setParser(IResponseParser parser) {
            p.parser = parser;
            return this;
        }

        public RequestParams build() {
            return p;
        }
    }
}
