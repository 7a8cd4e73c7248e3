/*
 * Whatever button it is attached to, since which is ignored, it builds a market: view intent for
 * the scanner's package and starts it through the activity held by the AppWebViewClient passed in;
 * it dismisses and finishes nothing itself.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 開啟 Google Play 中 ZXing Barcode Scanner 安裝頁面的按鈕監聽器
 */
public class InstallConfirmListener implements DialogInterface.OnClickListener {

    public final AppWebViewClient client;

    public InstallConfirmListener(AppWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
        client.activity.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
    }

}
