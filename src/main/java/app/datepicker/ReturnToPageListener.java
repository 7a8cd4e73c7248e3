package app.datepicker;

import android.content.DialogInterface;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * 回上一頁按鈕監聽器
 */
public class ReturnToPageListener implements DialogInterface.OnClickListener {

    public final MessageHandler holder;

    public ReturnToPageListener(MessageHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebAppActivity activity = holder.activity;
        activity.goBack(activity.webView);
    }

}
