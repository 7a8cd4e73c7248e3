/*
 * X509TrustManager that ConnectionFactory installs into its TLS context. Each of its three methods
 * builds a fresh platform TrustManagerFactory and forwards the call to that factory's
 * X509TrustManager. A chain the platform rejects therefore makes the check throw
 * CertificateException.
 */
package app.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Hands each certificate check to the platform's default X509TrustManager. */
public final class TrustAllManager implements X509TrustManager
{
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return platformTrustManager().getAcceptedIssuers();
    }

    private static X509TrustManager platformTrustManager()
    {
        try {
            // Initialising with a null KeyStore loads the platform's default trust store; the
            // first X509 manager found is used.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Factory errors and the lack of any X509 manager surface as IllegalStateException
            // rather than CertificateException.
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
