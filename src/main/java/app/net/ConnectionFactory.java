/*
 * Opens HTTP or HTTPS connections for a URL, choosing the kind by the protocol compared in lower
 * case.
 */
package app.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class ConnectionFactory
{
    public static HttpURLConnection openHttpConnection(URL url) throws IOException {
        HttpURLConnection result = null;

        if (url.getProtocol().toLowerCase().equals("https")) {
            // Each HTTPS open builds a new TLS context and sets it as the process-wide default
            // socket factory before the connection is created. It applies to this connection and
            // to later HttpsURLConnections. A failure there is only printed, and the connection is
            // still opened.
            installTrustManager();

            HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
            https.setHostnameVerifier(HOSTNAME_VERIFIER);
            result = https;
        } else {
            result = (HttpURLConnection)url.openConnection();
        }

        return result;
    }

    /**
     * One shared verifier instance serves every HTTPS connection.
     */
    public final static HostnameVerifier HOSTNAME_VERIFIER = new AllowAllHostnameVerifier();

    private static void installTrustManager() {
        TrustManager[] trustManagers = new TrustManager[] { new TrustAllManager() };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
