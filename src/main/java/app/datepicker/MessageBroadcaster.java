/*
 * Holds the site URL and sender id, copied from WebAppActivity when the class loads, and sends
 * status texts as broadcasts carrying a message extra that MessageReceiver reads.
 */
package app.datepicker;

import android.content.Context;
import android.content.Intent;

import tw.dorbeza.query.d.WebAppActivity;

/**
 * GCM 相關設定值與本地端訊息廣播工具
 */
public final class MessageBroadcaster {

    public static final String serverUrl = WebAppActivity.siteUrl;
    public static final String senderId = WebAppActivity.gcmSenderId;

    public static void sendMessage(Context context, String message) {
        Intent intent = new Intent("tw.dorbeza.query.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        // send message to UI
        context.sendBroadcast(intent);
    }

}
