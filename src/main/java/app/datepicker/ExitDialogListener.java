/*
 * Close button for MessageHandler's maintenance dialog: finishes the activity that the handler
 * holds, for any button it is attached to.
 */
package app.datepicker;

import android.content.DialogInterface;

/**
 * 結束對話窗按鈕監聽器
 */
public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final MessageHandler handler;

    public ExitDialogListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.activity.finish();
    }

}
