/*
 * Swallows the Back key in a dialog: onKey reports it as handled and does nothing else, so the
 * dialog stays open, while other keys pass through.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 設定對話窗關閉動作監聽器
 */
public class BackKeyFilter implements DialogInterface.OnKeyListener {

    public BackKeyFilter(WebAppActivity activity) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
