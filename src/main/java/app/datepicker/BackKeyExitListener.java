package app.datepicker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 設定對話窗後，可用 Back 鍵關閉的監聽器
 */
public class BackKeyExitListener implements DialogInterface.OnKeyListener {

    public final MessageHandler holder;

    public BackKeyExitListener(MessageHandler holder) {
        this.holder = holder;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            holder.activity.finish();
            return true;
        } else return false;
    }

}
