package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 重試讀取網址按鈕監聽器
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
