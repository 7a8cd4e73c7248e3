/*
 * OK handler for the chrome client's alert dialog; confirming the JsResult releases the page's
 * JavaScript, which waits while the alert is open.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.webkit.JsResult;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final JsResult result;

    public ConfirmClickListener(AppChromeClient client, JsResult result) {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
