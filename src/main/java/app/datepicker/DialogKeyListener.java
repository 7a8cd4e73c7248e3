/*
 * Key handler that closes a given alert dialog when Back is pressed.
 */
package app.datepicker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 自訂對話窗中 Back 鍵關閉監聽器
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final AlertDialog dialog;

    public DialogKeyListener(AppWebViewClient client, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismisses the dialog given to the constructor, not the one passed to onKey; true
            // consumes Back, and false lets every other key through.
            this.dialog.dismiss();
            return true;
        } else
            return false;
    }
}
