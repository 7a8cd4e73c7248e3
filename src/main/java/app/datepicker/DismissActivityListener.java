/*
 * Dialog button handler that ends the program by finishing the stored activity, for whichever
 * button it is attached to.
 */
package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 對話窗結束程式監聽器
 */
public class DismissActivityListener implements DialogInterface.OnClickListener {

    public final WebAppActivity activity;

    public DismissActivityListener(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
