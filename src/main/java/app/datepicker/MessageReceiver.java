/*
 * Turns the status broadcasts from MessageBroadcaster into JavaScript calls in the activity's web
 * view, then sends code 1 to the handler to hide the progress dialog. Success texts are compared
 * whole, while error texts are compared by prefix. Messages that match none of the cases are
 * ignored.
 */
package app.datepicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.dorbeza.query.d.R;
import tw.dorbeza.query.d.WebAppActivity;

/**
 * GCM Server 與本地端溝通用 BroadcastReceiver
 */
public class MessageReceiver extends BroadcastReceiver {

    public final WebAppActivity activity;

    public MessageReceiver(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Expects the message extra that sendMessage always sets; an intent without extras makes
        // this line throw.
        String newMessage = intent.getExtras().getString("message");
        // The error strings further down are format templates, so only their fixed part before
        // '%1' can be matched. Each of them must contain '%1', or indexOf returns -1 and substring
        // throws.
        if (newMessage.equals(activity.getString(R.string.server_registered))) {
            // 註冊 GCM RegistrationId 完成
            activity.webView.loadUrl(new StringBuilder()
                    .append("javascript:doRegister('")
                    .append(WebAppActivity.registrationId)
                    .append("');")
                    .toString());
            if (activity.handler != null) activity.handler.sendEmptyMessage(1);

        } else if (newMessage.equals(activity.getString(R.string.server_unregistered))) {
            // 取消 GCM RegistrationId 完成
            activity.webView.loadUrl("javascript:doUnRegister();");
            if (activity.handler != null) activity.handler.sendEmptyMessage(1);

        } else if (newMessage.startsWith(activity.getString(R.string.gcm_error).substring(0, activity.getString(R.string.gcm_error).indexOf("%1"))) ||
            newMessage.startsWith(activity.getString(R.string.gcm_recoverable_error).substring(0, activity.getString(R.string.gcm_recoverable_error).indexOf("%1"))) ||
            newMessage.startsWith(activity.getString(R.string.server_register_error).substring(0, activity.getString(R.string.server_register_error).indexOf("%1"))) ||
            newMessage.startsWith(activity.getString(R.string.server_unregister_error).substring(0, activity.getString(R.string.server_unregister_error).indexOf("%1")))) {
            // 訊息放入 JavaScript 字串前先跳脫特殊字元
            String escapedMessage = newMessage.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Backslashes are escaped first so that the ones added for quotes and line breaks are
            // not doubled, which keeps the alert's single-quoted literal intact.
            activity.webView.loadUrl(new StringBuilder().append("javascript:alert('").append(escapedMessage).append("');").toString());
            if (activity.handler != null) activity.handler.sendEmptyMessage(1);

        }
    }

}
