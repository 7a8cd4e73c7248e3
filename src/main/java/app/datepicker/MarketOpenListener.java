/*
 * Button handler that opens an app's store page through a market URI and then finishes the
 * activity.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 開啟 Google Play 中 URL 對話窗按鈕監聽器
 */
public class MarketOpenListener implements DialogInterface.OnClickListener {

    public final WebAppActivity activity;
    public final String appId;

    public MarketOpenListener(WebAppActivity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri marketUri = Uri.parse(new StringBuilder()
                .append("market://details?id=")
                .append(appId)
                .toString());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // Throws if no installed app handles market URIs, and in that case finish is never
        // reached.
        activity.startActivity(marketIntent);
        activity.finish();
    }

}
