/*
 * Posts the registration id to the site's /register or /unregister endpoint as a form, retrying
 * failed posts with growing delays and reporting each step through MessageBroadcaster. postForm
 * does a single POST and signals failure by throwing IOException, which drives the retry. Both
 * public methods block on Thread.sleep, so they must run off the UI thread, as RegisterTask and
 * UnregisterTask do.
 */
package app.datepicker;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import tw.dorbeza.query.d.R;
import tw.dorbeza.query.d.WebAppActivity;

/**
 * 後台伺服器註冊輔助工具
 */
public final class ServerRegistrar {

    private static final int MAX_ATTEMPTS = 5;
    private static final long BACKOFF_MILLI_SECONDS = 2000;

    public static final Random random = new Random();

    public static boolean register(Context context, String regId, String lidn) {
        String serverUrl = new StringBuilder()
                .append(WebAppActivity.siteUrl)
                .append("/register")
                .toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        params.put("reqType", "android");
        params.put("LIDN", lidn);
        // Example: if nextInt returns 400, the waits after failures 1 to 4 are 2400, 4800, 9600
        // and 19200 ms; no wait follows the fifth failure.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                // Broadcasts the attempt number and the total before each post.
                MessageBroadcaster.sendMessage(context, context.getString(R.string.server_registering, i, MAX_ATTEMPTS));
                postForm(serverUrl, params);
                MessageBroadcaster.sendMessage(context, context.getString(R.string.server_registered));
                return true;
            } catch (IOException e) {
                // After the last failure the sleep is skipped and control falls through to the
                // error broadcast.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                    backoff *= 2;
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag and gives up at once, without sending the error
                    // broadcast.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        // Sent only when every attempt failed; returning false tells RegisterTask to skip its own
        // success message.
        String message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
        MessageBroadcaster.sendMessage(context, message);
        return false;
    }

    public static void unregister(Context context, String regId) {
        String serverUrl = new StringBuilder()
                .append(WebAppActivity.siteUrl)
                .append("/unregister")
                .toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        params.put("reqType", "android");
        // Keeps the message of the latest IOException so that the final error broadcast can
        // include it.
        String cause = null;
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                MessageBroadcaster.sendMessage(context, context.getString(R.string.server_unregistering, i, MAX_ATTEMPTS));
                postForm(serverUrl, params);
                MessageBroadcaster.sendMessage(context, context.getString(R.string.server_unregistered));
                return;
            } catch (IOException e) {
                cause = e.getMessage();
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                    backoff *= 2;
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        String message = context.getString(R.string.server_unregister_error, MAX_ATTEMPTS, cause);
        MessageBroadcaster.sendMessage(context, message);
    }

    /**
     * Builds key=value pairs joined by '&' in the map's iteration order and POSTs them; any status
     * other than 200 becomes an IOException.
     */
    public static void postForm(String endpoint, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A bad URL is rethrown as an unchecked IllegalArgumentException, which the retry
            // loops do not catch, so it escapes register or unregister at once.
            throw new IllegalArgumentException(new StringBuilder().append("invalid url: ").append(endpoint).toString());
        }
        StringBuilder bodyBuilder = new StringBuilder();
        // Example: the entries regId=abc and reqType=android give 'regId=abc&reqType=android' or
        // the reverse order, since HashMap order is not fixed.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode must be set before getOutputStream and must match the exact number
            // of bytes written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // Reading the status code waits for the server's reply; network errors here surface as
            // IOException and cause a retry.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(new StringBuilder().append("Post failed with error code ").append(status).toString());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
