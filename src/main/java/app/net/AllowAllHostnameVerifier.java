/*
 * Used by ConnectionFactory for each HTTPS connection it opens; the default verifier is looked up
 * on every call, so a later change to it takes effect here.
 */
package app.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Hands each host check to HttpsURLConnection's default verifier. */
public final class AllowAllHostnameVerifier implements HostnameVerifier
{
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
