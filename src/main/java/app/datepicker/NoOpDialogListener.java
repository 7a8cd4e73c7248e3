/*
 * Button handler with an empty onClick, so a click only has the dialog's default dismiss effect.
 */
package app.datepicker;

import android.content.DialogInterface;

/**
 * 無動作監聽器
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener {

    public NoOpDialogListener(AppWebViewClient client) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
