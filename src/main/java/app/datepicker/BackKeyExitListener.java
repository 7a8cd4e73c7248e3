/*
 * Key handler for MessageHandler's maintenance dialog that finishes the activity when Back is
 * pressed.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 設定對話窗後，可用 Back 鍵關閉的監聽器
 */
public class BackKeyExitListener implements DialogInterface.OnKeyListener {

    public final MessageHandler handler;

    public BackKeyExitListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes Back; other keys return false and go on to the dialog's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.activity.finish();
            return true;
        } else return false;
    }

}
