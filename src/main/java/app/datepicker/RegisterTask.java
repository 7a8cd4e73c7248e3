/*
 * Off the UI thread, registers the activity's message receiver and then the stored registration id
 * with the server, broadcasting a success or error text for MessageReceiver. When done, it clears
 * the activity's registerTask on the UI thread.
 */
package app.datepicker;

import android.content.IntentFilter;
import android.os.AsyncTask;

import tw.dorbeza.query.d.R;
import tw.dorbeza.query.d.WebAppActivity;

/**
 * GCM 伺服器註冊輔助工具
 */
public class RegisterTask extends AsyncTask<Void, Void, Void> {
    public final AppWebViewClient client;

    public RegisterTask(AppWebViewClient client) {
        this.client = client;
    }

    @Override
    public Void doInBackground(Void... params) {
        WebAppActivity.requireConfig(client.activity, MessageBroadcaster.serverUrl, "SERVER_URL");
        WebAppActivity.requireConfig(client.activity, MessageBroadcaster.senderId, "SENDER_ID");
        // Registered before any broadcast below, so the activity receives ServerRegistrar's
        // progress and result texts.
        client.activity.registerReceiver(WebAppActivity.getReceiver(client.activity),
                new IntentFilter("tw.dorbeza.query.DISPLAY_MESSAGE"));
        String msg;
        if (WebAppActivity.registrationId.equals("")) {
            msg = client.activity.getString(R.string.gcm_registered_error);
        } else {
            boolean registered = ServerRegistrar.register(
                    client.activity, WebAppActivity.registrationId, WebAppActivity.pendingData);
            // On failure ServerRegistrar has already broadcast its error, so nothing more is sent
            // here.
            if (!registered)
                return null;
            else
                msg = client.activity.getString(R.string.gcm_registered);
        }
        MessageBroadcaster.sendMessage(client.activity, msg);
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        client.activity.registerTask = null;
    }

}
