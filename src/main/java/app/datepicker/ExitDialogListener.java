package app.datepicker;

import android.content.DialogInterface;

/**
 * 結束對話窗按鈕監聽器
 */
public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final MessageHandler holder;

    public ExitDialogListener(MessageHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.activity.finish();
    }

}
