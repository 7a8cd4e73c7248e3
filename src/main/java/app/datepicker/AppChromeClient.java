/*
 * Handles the WebView's browser-side callbacks for the hosting WebAppActivity: it grants
 * geolocation to pages, turns JavaScript alerts into native dialogs, and tracks load progress.
 * Progress is written into the activity's loadProgress field, which AppWebViewClient reads. When a
 * page reaches 100 percent, message 1 is posted to the activity's handler, delayed so the splash
 * stays up for its minimum time.
 */
package app.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import tw.dorbeza.query.d.WebAppActivity;

public class AppChromeClient extends WebChromeClient {

    public final WebAppActivity activity;

    public AppChromeClient(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants the origin's request for this call only; the third argument false keeps the grant
        // from being remembered.
        callback.invoke(origin, true, false);

        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Context context = view.getContext();
        // The dialog cannot be dismissed with back, so the page's alert stays blocked until OK
        // confirms the JsResult.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, result))
                .setCancelable(false)
                .create();

        dialog.show();

        // The font is set after show() because the dialog's message view is created when the
        // dialog is shown.
        if (activity.customFont != null) {
            ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(activity.customFont);
        }

        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(1);
        }

        // Returning true tells the WebView the alert is handled here, so it shows no dialog of its
        // own.
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        activity.loadProgress = progress;

        // An initTime of -1 turns this splash logic off.
        if (activity.initTime != -1 && progress == 100) {
            boolean noTimeout    = activity.splashHidden;
            boolean plusWaitTime = false;

            // The splash minimum only counts when this is the only open activity; with others
            // open, the message is due at once.
            if (WebAppActivity.activities.size() > 1) {
                plusWaitTime = false;
            }
            else {
                plusWaitTime = true;
            }

            // What is left of the splash's minimum time delays the message; the UI thread does not wait.
            long waitTime = noTimeout ? 0L : (!plusWaitTime ? 0L : activity.splashMinTime) - (System.currentTimeMillis() - activity.startTime);

            if (activity.handler != null) {
                // Example: a splashMinTime of 3000 with 1200 ms elapsed gives a delay of 1800 ms;
                // a negative remainder is clamped to 0.
                activity.handler.sendEmptyMessageDelayed(1, Math.max(0L, waitTime));
            }
        }

        super.onProgressChanged(webView, progress);
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
    }
}
