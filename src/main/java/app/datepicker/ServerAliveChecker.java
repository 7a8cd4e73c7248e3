/*
 * Background thread that watches the progress dialog. Each time the dialog stays up for
 * timeoutLong ms, it requests checkServerAlive.txt from the site; on failure it sends -1 to the
 * activity's handler and stops. It ends as soon as the dialog is dismissed.
 */
package app.datepicker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import app.net.ConnectionFactory;
import tw.dorbeza.query.d.WebAppActivity;

/**
 * 服務是否正常運作執行緒
 */
public class ServerAliveChecker extends Thread {

    public final MessageHandler handler;

    public ServerAliveChecker(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        while (handler.activity.progressDialog.isShowing()) {

            long cTime = System.currentTimeMillis();

            // Polls every 200 ms so that dismissal is noticed quickly; interrupts are ignored and
            // the wait goes on.
            while (handler.activity.progressDialog.isShowing()
                    && (System.currentTimeMillis() - cTime) < handler.activity.timeoutLong) {

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }

            }

            if (handler.activity.progressDialog.isShowing()) {

                HttpURLConnection conn = null;

                try {

                    // Adding the current date to the query makes each probe's URL different.
                    conn = ConnectionFactory.openHttpConnection(new URL(WebAppActivity.siteUrl + "/checkServerAlive.txt?" + new Date()));
                    conn.setConnectTimeout(handler.activity.timeoutShort);
                    conn.setReadTimeout(handler.activity.timeoutShort);
                    conn.connect();
                    // An error status, or no answer in time, counts as down too.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + conn.getResponseCode());

                } catch (Exception e) {
                    // The -1 message is skipped if the activity has no handler, but the thread
                    // still stops.
                    if (handler.activity.handler != null) {
                        handler.activity.handler.sendEmptyMessage(-1);
                    }
                    // A single failed probe ends the thread, while a successful probe starts
                    // another wait.
                    break;
                } finally {

                    if (conn != null) {
                        conn.disconnect();
                    }

                }

            } else break;

        }

    }

}
