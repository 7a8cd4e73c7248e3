/*
 * Button handler that finishes the activity passed to its constructor on any click, with no check
 * of the dialog or the button.
 */
package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 結束 Activity 監聽器
 */
public class ExitActivityListener implements DialogInterface.OnClickListener {

    public final WebAppActivity activity;

    public ExitActivityListener(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
