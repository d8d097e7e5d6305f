/*
 * Reshapes an SDK RequestParams so that its content travels as one JSON string under the key
 * "requestParam", and gives it a BaseResponse Gson parser when none is set. Both methods change
 * the passed object in place and also return it.
 */
package com.meizu.tsmagent.buscard.snbutils;

import androidx.annotation.Keep;

import com.meizu.tsmagent.buscard.common.StringUtils2;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.GsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * a wrapper for Request params in SDK
 */
@Keep
public class RequestParamsWrapper {

    /**
     * wrapper request params
     */
    @Keep
    public static RequestParams wrapParams(RequestParams params) {
        // Flattens every existing param into one JSON object and replaces them all with it; for
        // example {a=1, b=x} becomes requestParam={"a":"1","b":"x"}.
        HashMap<String, String> paramsMap = params.getParams();

        String requstParam = "";
        if (paramsMap != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            Set<Map.Entry<String, String>> set = paramsMap.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            int size = paramsMap.size();
            int i = 0;
            while(it.hasNext()){
                Map.Entry entry = it.next();
                // Each key and value is serialized as a Gson string, so quotes and backslashes are
                // escaped; a null key or value becomes the text "null".
                sb.append(GsonUtils.toJson("" + entry.getKey(), false) + ":" + GsonUtils.toJson("" + entry.getValue(), false));
                // Puts a comma after every entry except the last one, counted against the map
                // size.
                if(i < size -1)
                    sb.append(",");
                i++;
            }
            sb.append("}");
            requstParam = sb.toString();

            // The original entries are removed, so only requestParam is left.
            paramsMap.clear();
            paramsMap.put("requestParam", requstParam);
            params.setParams(paramsMap);
        }
        if (params.getParser() == null) {
            params.setParser(new GsonParser<>(BaseResponse.class));
        }
        return params;
    }


    /**
     * wrapper request params with modelRequest
     */
    @Keep
    public static <T> RequestParams wrapParamsContainArray(RequestParams params, T model) {

        // Unlike wrapParams, this keeps the existing params and adds the serialized model next to
        // them, replacing any earlier requestParam.
        HashMap<String, String> map = params.getParams();

        if (map == null) {
            map = new HashMap<>();
        }

        // A null model leaves the map unchanged apart from creating it when it is missing.
        if (model != null) {
            String requestContentJson = GsonUtils.toJson(model, false);
            if (!StringUtils2.isEmpty(requestContentJson)) {
                map.put("requestParam", requestContentJson);
            }
        }

        if (params.getParser() == null) {
            params.setParser(new GsonParser<>(BaseResponse.class));
        }
        params.setParams(map);
        return params;
    }
}
