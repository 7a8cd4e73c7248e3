/*
 * Button handler that opens the system location settings and then sends the web view back one
 * page.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 開啟系統定位設定對話窗按鈕監聽器
 */
public class LocationSettingsListener implements DialogInterface.OnClickListener {

    public final GpsLocator locator;

    public LocationSettingsListener(GpsLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        GpsLocator.getContext(locator).startActivity(intent);
        // The cast requires that the GpsLocator was built with a WebAppActivity as its context.
        WebAppActivity activity = ((WebAppActivity) GpsLocator.getContext(locator));
        activity.goBack(activity.webView);
    }

}
