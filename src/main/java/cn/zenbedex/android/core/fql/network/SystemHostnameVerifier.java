/*
 * Forwards each hostname check to whatever default verifier HttpsURLConnection holds at the moment
 * the check runs.
 */
package cn.zenbedex.android.core.fql.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// 使用系统默认的主机名校验
final class SystemHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
