/*
 * When the positive button of a date picker dialog is pressed, copies the picked year, month and
 * day into the shared Calendar and formats that date with DateFormatter. It then loads a
 * javascript: URL in the WebView that assigns the result to the page element named by values[1],
 * and dismisses the dialog.
 */
package app.datepicker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.DatePicker;

import app.net.DateFormatter;

import java.util.Calendar;

public class DatePickerOkListener implements DialogInterface.OnClickListener {
    public final DatePickerDialog dialog;
    public final Calendar calendar;
    public final WebView webView;
    public final String[] values;

    public DatePickerOkListener(AppWebViewClient appWebViewClient, DatePickerDialog datePickerDialog, Calendar calendar, WebView view, String[] values) {
        this.dialog = datePickerDialog;
        this.calendar = calendar;
        this.webView = view;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DatePicker datePicker = this.dialog.getDatePicker();
            calendar.set(Calendar.YEAR, datePicker.getYear());
            calendar.set(Calendar.MONTH, datePicker.getMonth());
            calendar.set(Calendar.DATE, datePicker.getDayOfMonth());
            String s = DateFormatter.formatDate("00@MMdd", calendar.getTime());
            // values must hold at least two entries. The element name is trimmed and escaped,
            // while the formatted date goes into the script as it is.
            webView.loadUrl("javascript:findObj('" + escapeJsString(values[1].trim()) + "').value = " + s + ";");
            this.dialog.dismiss();
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return sb.toString();
    }
}
