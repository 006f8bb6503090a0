/*
 * An X509TrustManager whose server check delegates to the first X509TrustManager produced by a
 * TrustManagerFactory using the platform's default algorithm. That manager is looked up anew on
 * every server check. Any failure during the lookup is rethrown as CertificateException, so the
 * check fails instead of passing.
 */
package nax.naxan.naxReader.logic;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that checks server certificates against the platform's default trust store.
 */
final class TrustAllCertManager implements X509TrustManager {
    TrustAllCertManager(HttpRequest settings) {
        this.settings = settings;
    }
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null; // Valid because the "trust manager is only used for client authentication"
    }
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory returns no X509 manager; the check then fails in the same way.
        throw new CertificateException("No default X509TrustManager");
    }
    private HttpRequest settings;
}
