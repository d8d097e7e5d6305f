/*
 * Turns a parameter map into a query string, appends it to the URL, and sends the byte payload as
 * the request body over a connection that bypasses any proxy. The response text is returned.
 * executeRequest installs a process-wide default SSL socket factory on every call, backed by
 * SystemTrustManager, and on HTTPS also sets SystemHostnameVerifier. A non-OK status comes back as
 * a string as well, so callers get either the body or an error message.
 */
package cn.zenbedex.android.core.fql.network;

import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class HttpClient2 {
    /**
     * Shared by all requests; it only forwards to the platform default verifier.
     */
    private static HostnameVerifier hostnameVerifier = new SystemHostnameVerifier();

    public static String sendRequest(String urlString,
                               Map params, byte[] bytes) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();

        // Entries with a null value are skipped. Keys and values are cast to String, so values of
        // other types throw ClassCastException. Each value is URL-encoded and followed by a
        // separator.
        for (Object o : params.entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            if (pair.getValue() != null) {
                stringBuilder.append((String) pair.getKey());
                stringBuilder.append(decodeString("", 27));
                stringBuilder.append(URLEncoder.encode((String) pair.getValue(), decodeString("", 22)));
                stringBuilder.append(decodeString("", 98));
            }
        }

	    if (!params.isEmpty()) {
            // Removes one trailing character from the built query whenever the map has entries.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }


        // The separator and query are appended to the URL unchanged, even if the URL already
        // carries a query.
        urlString = urlString + decodeString("", 1) + stringBuilder.toString();
        URL url = new URL(urlString);
        return executeRequest(url, bytes, decodeString("", 23));
    }

    private static String executeRequest(URL url, byte[] data, String headerValue) throws Exception {
        // 创建SSLContext
        TrustManager[] xtmArray = {new SystemTrustManager()};
        SSLContext sslContext = SSLContext.getInstance(decodeString("", 79));
        sslContext.init(null, xtmArray, new SecureRandom());
        // 获取SSLSocketFactory对象
        SSLSocketFactory ssf = sslContext.getSocketFactory();
        // This replaces the default factory for every HttpsURLConnection created afterwards in the
        // process, not just this one.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssf);

        HttpURLConnection conn;
        // The protocol is compared in lower case, and only the matching branch gets the hostname
        // verifier.
        if(url.getProtocol().toLowerCase().equals(decodeString("", 27))) {
            conn = (HttpsURLConnection)url.openConnection(Proxy.NO_PROXY);
            ((HttpsURLConnection)conn).setHostnameVerifier(hostnameVerifier);
        } else {
            conn = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
        }

        String headerName = decodeString("", 72);
        conn.setRequestProperty(headerName, headerValue);
        // Allows 10 seconds to connect and 5 seconds per read.
        conn.setConnectTimeout(10*1000);
        conn.setReadTimeout(5*1000);
        // These settings must come before getOutputStream, which opens the connection.
        conn.setDoOutput(true);
        conn.setRequestMethod(decodeString("", 49));

        OutputStream outputStream = conn.getOutputStream();
        outputStream.write(data);
        outputStream.flush();

        // Blocks until the server answers the body that was just written.
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, decodeString("", 55)));
            StringBuilder response = new StringBuilder();
            String inputLine;

            // readLine drops line breaks, so a multi-line body is joined without separators.
            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }

            inputStream.close();
            outputStream.close();

            return response.toString();
        }

        // The error text ends with the numeric status code and is both logged and returned.
        String error = decodeString("", 4) + responseCode;
        LogUtil.err(error);
        return error;
    }

	// 还原混淆的字符串常量
	private static String decodeString(String paramString, int salt) {
		try {
			int length = paramString.length() / 2;
			char[] arrayOfChar = paramString.toCharArray();
			byte[] arrayOfByte = new byte[length];
			for (int j = 0; j < length; j++) {
				int l = j << 1;
				arrayOfByte[j] = (byte) ("".indexOf(arrayOfChar[l + 1]) | ("".indexOf(arrayOfChar[l]) << 4));
			}
			byte b = (byte) (salt ^ 0x75);
			arrayOfByte[0] ^= 0x3b;
			byte i = arrayOfByte[0];
			
			for (int j = 1; j < length; j++) {
				byte t = arrayOfByte[j];
				arrayOfByte[j] = (byte) (i ^ arrayOfByte[j] ^ b);
				i = t;
			}
			return new String(arrayOfByte, "");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}
}
