// Stand-in for the vendor network library's com.elterix.net.parser.StringParser (outside code).
package com.elterix.net.parser;

import com.squareup.okhttp.Response;

import java.io.IOException;

/** Returns the reply body as text, or null when it cannot be read. */
public final class StringParser implements IResponseParser<String> {
    @Override
    public String parse(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
