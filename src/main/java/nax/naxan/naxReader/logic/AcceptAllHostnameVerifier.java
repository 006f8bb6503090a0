package nax.naxan.naxReader.logic;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that checks the hostname with the platform's default hostname verifier.
 */
final class AcceptAllHostnameVerifier implements HostnameVerifier {
    private HttpRequest settings;
    /**
     * The settings are stored but never read during verification.
     */
    AcceptAllHostnameVerifier(HttpRequest settings) {
        this.settings = settings;
    }
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // Uses the platform's default hostname check, so the class name does not reflect what it
        // does.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
