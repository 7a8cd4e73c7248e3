/*
 * Runs UI actions for numeric codes sent to the activity's handler. Code 0 shows the progress
 * dialog and starts a server check, 1 hides the splash and the progress dialog, -1 blanks the page
 * and shows a maintenance dialog, and -2 shows an error text with a back button. Other codes do
 * nothing beyond the base Handler.
 */
package app.datepicker;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import tw.dorbeza.query.d.R;
import tw.dorbeza.query.d.WebAppActivity;

/**
 * 用戶訊息處理器
 */
public class MessageHandler extends Handler {
    public final WebAppActivity activity;

    public MessageHandler(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        final AlertDialog mDialog = new AlertDialog.Builder(activity).create();

        switch (msg.what) {

            case 0:
                // Only one ServerAliveChecker starts per showing, because the checker loops only
                // while this dialog is visible.
                if (!activity.progressDialog.isShowing()) {

                    activity.progressDialog.show();

                    // 服務是否正常運作執行緒
                    new ServerAliveChecker(this).start();

                }

                break;

            case 1:

                activity.initTime = -1;

                if (!activity.splashHidden) {

                    activity.splashHidden = true;
                    ImageView imageView = activity.findViewById(R.id.imageView1);
                    imageView.setVisibility(View.GONE);

                }

                // Dismissing the progress dialog also ends any running ServerAliveChecker loop.
                activity.progressDialog.dismiss();
                break;

            case -1:

                activity.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", "about:blank");

                mDialog.setTitle("很抱歉");
                mDialog.setMessage(WebAppActivity.citySite.equals("J") ? "本系統目前正進行維護作業，若造成您的不便，敬請見諒 !\nTEL：(02)2000000 ext 1000~1001\nMAIL：support@query-service.example" : "本系統目前正進行維護作業，若造成您的不便，敬請見諒 !");

                mDialog.setButton("關閉", new ExitDialogListener(this));

                activity.progressDialog.dismiss();

                // Pressing Back in the maintenance dialog finishes the activity, just as its close
                // button does.
                mDialog.setOnKeyListener(new BackKeyExitListener(this));
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();

                break;

            case -2:

                mDialog.setTitle("錯誤");
                // msg.obj must be a String here, or the cast throws.
                mDialog.setMessage((String) msg.obj);
                mDialog.setButton("回上頁", new ReturnToPageListener(this));

                activity.progressDialog.dismiss();

                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();

                break;

        }

        super.handleMessage(msg);

    }
}
