/*
 * Off the UI thread, registers the activity's message receiver and asks the server to drop the
 * stored registration id; ServerRegistrar broadcasts the outcome.
 */
package app.datepicker;

import android.content.IntentFilter;
import android.os.AsyncTask;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * GCM 註銷伺服器註冊輔助工具
 */
public class UnregisterTask extends AsyncTask<Void, Void, Void> {

    public final AppWebViewClient client;

    public UnregisterTask(AppWebViewClient client) {
        this.client = client;
    }

    @Override
    public Void doInBackground(Void... params) {
        client.activity.registerReceiver(WebAppActivity.getReceiver(client.activity),
                new IntentFilter("tw.dorbeza.query.DISPLAY_MESSAGE"));
        ServerRegistrar.unregister(client.activity, WebAppActivity.registrationId);
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        // Clears the same registerTask field that RegisterTask uses.
        client.activity.registerTask = null;
    }

}
