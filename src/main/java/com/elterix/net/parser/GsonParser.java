/*
 * Reads the whole response body as a string and deserializes it with Gson into the class given at
 * construction; an IOException while reading yields null, and a null class is rejected up front.
 */
package com.elterix.net.parser;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.io.IOException;

public final class GsonParser<T> implements IResponseParser<T> {

	private Class<T> mClass = null;

	public GsonParser(Class<T> paramClass) {
		if (paramClass != null) {
			mClass = paramClass;
		} else {
			throw new IllegalArgumentException("Class can't be null");
		}
	}

	@Override
	public T parse(Response resp) {
		T t = null;
		try {
			t = new Gson().fromJson(resp.body().string(), mClass);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}

}
