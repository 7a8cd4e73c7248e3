/*
 * Button handler that cancels the clicked dialog, which also fires any cancel listener set on that
 * dialog.
 */
package app.datepicker;

import android.content.DialogInterface;

/**
 * 取消定位設定按鈕監聽器
 */
public class DialogCancelListener implements DialogInterface.OnClickListener {

    public DialogCancelListener(GpsLocator locator) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
