/*
 * Click handler that does nothing; the standard alert dialog buttons still dismiss the dialog on
 * their own.
 */
package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 無動作監聽器
 */
public class NoOpClickListener implements DialogInterface.OnClickListener {

    public NoOpClickListener(WebAppActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
