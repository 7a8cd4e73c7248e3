package app.datepicker;

import android.content.DialogInterface;

/**
 * 無動作監聽器
 */
public class NoOpDialogListener2 implements DialogInterface.OnClickListener {

    public NoOpDialogListener2(AppWebViewClient client) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
