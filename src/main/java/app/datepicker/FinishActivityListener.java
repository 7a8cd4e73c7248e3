/*
 * Button handler that calls finish on the stored activity whenever it is clicked, regardless of
 * which dialog button it is.
 */
package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 結束程式按鈕監聽器
 */
public class FinishActivityListener implements DialogInterface.OnClickListener {

    public final WebAppActivity activity;

    public FinishActivityListener(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
