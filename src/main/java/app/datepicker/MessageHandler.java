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

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        switch (msg.what) {

            case 0:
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

                activity.progressDialog.dismiss();
                break;

            case -1:

                activity.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", "about:blank");

                dialog.setTitle("很抱歉");
                dialog.setMessage(WebAppActivity.citySite.equals("J") ? "本系統目前正進行維護作業，若造成您的不便，敬請見諒 !\nTEL：(02)2000000 ext 1000~1001\nMAIL：support@query-service.example" : "本系統目前正進行維護作業，若造成您的不便，敬請見諒 !");

                dialog.setButton("關閉", new ExitDialogListener(this));

                activity.progressDialog.dismiss();

                dialog.setOnKeyListener(new BackKeyExitListener(this));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                break;

            case -2:

                dialog.setTitle("錯誤");
                dialog.setMessage((String) msg.obj);
                dialog.setButton("回上頁", new ReturnToPageListener(this));

                activity.progressDialog.dismiss();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                break;

        }

        super.handleMessage(msg);

    }
}
