package app.datepicker;

import android.content.IntentFilter;
import android.os.AsyncTask;

import tw.dorbeza.query.d.R;
import tw.dorbeza.query.d.WebAppActivity;

/**
 * GCM 伺服器註冊輔助工具
 */
public class RegisterTask extends AsyncTask<Void, Void, Void> {
    public final AppWebViewClient state;

    public RegisterTask(AppWebViewClient client) {
        state = client;
    }

    @Override
    public Void doInBackground(Void... params) {
        WebAppActivity.requireConfig(state.activity, MessageBroadcaster.serverUrl, "SERVER_URL");
        WebAppActivity.requireConfig(state.activity, MessageBroadcaster.senderId, "SENDER_ID");
        state.activity.registerReceiver(WebAppActivity.getReceiver(state.activity),
                new IntentFilter("tw.dorbeza.query.DISPLAY_MESSAGE"));
        String msg;
        if (WebAppActivity.registrationId.equals("")) {
            msg = state.activity.getString(R.string.gcm_registered_error);
        } else {
            boolean registered = ServerRegistrar.register(
                    state.activity, WebAppActivity.registrationId, WebAppActivity.pendingData);
            if (!registered)
                return null;
            else
                msg = state.activity.getString(R.string.gcm_registered);
        }
        MessageBroadcaster.sendMessage(state.activity, msg);
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        state.activity.locationTask = null;
    }

}
