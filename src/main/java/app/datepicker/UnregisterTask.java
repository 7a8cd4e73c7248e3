package app.datepicker;

import android.content.IntentFilter;
import android.os.AsyncTask;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * GCM 註銷伺服器註冊輔助工具
 */
public class UnregisterTask extends AsyncTask<Void, Void, Void> {

    public final AppWebViewClient state;

    public UnregisterTask(AppWebViewClient client) {
        state = client;
    }

    @Override
    public Void doInBackground(Void... params) {
        state.activity.registerReceiver(WebAppActivity.getReceiver(state.activity),
                new IntentFilter("tw.dorbeza.query.DISPLAY_MESSAGE"));
        ServerRegistrar.unregister(state.activity, WebAppActivity.registrationId);
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        state.activity.locationTask = null;
    }

}
