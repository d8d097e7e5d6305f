package com.meizu.mznfcpay.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.model.ResultModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Wrapper to parse MZ Server Result and transform into ResultModel
 * <p>This encapsulates the remote Mz Server results
 * You can get the parsed result
 * </p>
 *
 */
public class ServerResult<T> {

    private ResultModel<T> result;
    private Class<T> valueClass;


    public ServerResult(String serverMsg, Class<T> valueClass) {
        // This must be assigned before parsing, because ResultModelType reads valueClass when Gson
        // asks for the type arguments.
        this.valueClass = valueClass;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(serverMsg, new ResultModelType());
            // Gson returns null for null or empty input, so that case is routed into the same
            // fallback as malformed JSON.
            if (result == null) {
                throw new IllegalStateException("Gson parse return null");
            }
        } catch (IllegalStateException | JsonSyntaxException e) {
            // After construction, result is never null, so getMessage and getValue can dereference
            // it directly.
            result = new ResultModel<>();
            result.setCode(-1);
            result.setMessage("illegal result: " + serverMsg);
            Logger.of("MzServerResult").warn(result.getMessage());
        }
    }

    /**
     * This is true only when the parsed model reports success and also carries a value.
     */
    public boolean isValid() {
        return result != null && result.isSuccess() && result.getValue() != null;
    }

    public String getMessage() {
        return result.getMessage();
    }

    public T getValue() {
        return result.getValue();
    }

    /**
     * It describes ResultModel with the single type argument valueClass, for example
     * ResultModel<Foo> when Foo.class is passed.
     */
    private class ResultModelType implements java.lang.reflect.ParameterizedType {
        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{valueClass};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return ResultModel.class;
        }
    }
}
