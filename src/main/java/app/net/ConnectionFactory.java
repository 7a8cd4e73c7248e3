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
            trustAllHosts();

            HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
            https.setHostnameVerifier(DO_NOT_VERIFY);
            result = https;
        } else {
            result = (HttpURLConnection)url.openConnection();
        }

        return result;
    }

    public final static HostnameVerifier DO_NOT_VERIFY = new AllowAllHostnameVerifier();

    private static void trustAllHosts() {
        TrustManager[] trustAllCerts = new TrustManager[] { new TrustAllManager() };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
