/*
 * Verifies HTTPS hostnames by passing each check to the platform default verifier, fetched again
 * on every call, so its answer is exactly the default's.
 */
package app.media.source.youtube;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {

    public AcceptAllHostnameVerifier(MusicStreamResolver owner) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Hostnames are checked by the platform's default verifier
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
