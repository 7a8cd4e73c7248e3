/*
 * Key handler that reports Back as handled without acting on it, so Back cannot close the dialog;
 * any other key returns false and reaches the dialog.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 設定對話窗後，不使用 Back 鍵關閉的監聽器
 */
public class BackKeyListener implements DialogInterface.OnKeyListener {

    public BackKeyListener(WebAppActivity activity) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
