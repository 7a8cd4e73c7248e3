/*
 * Close button handler that finishes the activity held in its field, whichever dialog button
 * triggers it.
 */
package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 關閉按鈕監聽器
 */
public class QuitActivityListener implements DialogInterface.OnClickListener {

    public final WebAppActivity activity;

    public QuitActivityListener(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
