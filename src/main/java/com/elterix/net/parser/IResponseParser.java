/*
 * Contract for turning an OkHttp Response into a typed result.
 */
package com.elterix.net.parser;

import com.squareup.okhttp.Response;

public interface IResponseParser<T> {
	public T parse(Response response);
}
