/*
 * Wraps the platform's default X509 trust manager, found through a TrustManagerFactory set up with
 * no keystore, and passes every certificate check straight to it. Construction throws if no X509
 * manager is available, so HttpClient2 fails before it opens a connection.
 */
package cn.zenbedex.android.core.fql.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// 委托给系统默认的证书校验
final class SystemTrustManager implements javax.net.ssl.X509TrustManager {
    private final X509TrustManager systemTrustManager;

    SystemTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory fall back to the system's default trust store.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // Only the first X509TrustManager returned is kept; any others are ignored.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Throwing here stops construction instead of leaving a null delegate that would fail on
        // the first check.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        systemTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        systemTrustManager.checkClientTrusted(arg0, arg1);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        systemTrustManager.checkServerTrusted(arg0, arg1);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }
}
