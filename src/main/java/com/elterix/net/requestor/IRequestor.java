/*
 * Contract for producing an OkHttp Request from the settings a requestor stores.
 */
package com.elterix.net.requestor;

import com.squareup.okhttp.Request;

public interface IRequestor {

	public Request buildRequest();

}
