/*
 * Button handler for the error dialog in MessageHandler's -2 case: it calls the activity's goBack
 * with its web view, reached through the handler.
 */
package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 回上一頁按鈕監聽器
 */
public class ReturnToPageListener implements DialogInterface.OnClickListener {

    public final MessageHandler handler;

    public ReturnToPageListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebAppActivity activity = handler.activity;
        activity.goBack(activity.webView);
    }

}
