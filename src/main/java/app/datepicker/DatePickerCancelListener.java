/*
 * Button listener for a date picker dialog: when the negative button is pressed, it dismisses the
 * dialog passed to its constructor.
 */
package app.datepicker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

public class DatePickerCancelListener implements DialogInterface.OnClickListener {
    public final DatePickerDialog dialog;

    public DatePickerCancelListener(AppWebViewClient appWebViewClient, DatePickerDialog datePickerDialog) {
        this.dialog = datePickerDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value is ignored here.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.dialog.dismiss();
        }
    }
}
