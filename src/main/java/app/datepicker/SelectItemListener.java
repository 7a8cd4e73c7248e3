/*
 * Writes a native list choice back into the page. The clicked position becomes the selectedIndex
 * of the element found by the id in options[0], and that element's onchange handler is run so page
 * scripts react to the new value. The dialog is then closed.
 */
package app.datepicker;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

public class SelectItemListener implements AdapterView.OnItemClickListener {

    public final WebView webView;
    public final String[] options;
    public final AlertDialog dialog;

    public SelectItemListener(AppWebViewClient client, WebView webView, String[] options, AlertDialog dialog) {
        this.webView  = webView;
        this.options  = options;
        this.dialog   = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        webView.loadUrl(new StringBuilder("javascript:findObj('").append(options[0].trim()).append("').selectedIndex = ").append(position).append(";")
                                                           .append("findObj('").append(options[0].trim()).append("').onchange();")
                                                           .toString());

        dialog.cancel();
    }
}
