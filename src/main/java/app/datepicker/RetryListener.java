/*
 * Button handler that delegates to WebAppActivity.openAppSettings with the stored activity,
 * whichever button was pressed.
 */
package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 開啟應用程式設定以重新授權的按鈕監聽器，返回後再檢查權限
 */
public class RetryListener implements DialogInterface.OnClickListener {

    public final WebAppActivity activity;

    public RetryListener(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebAppActivity.openAppSettings(activity);
    }

}
