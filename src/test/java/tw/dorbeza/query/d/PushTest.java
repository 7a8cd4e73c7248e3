/*
 * Exercises push handling: deliver builds the intent a Firebase message event arrives with and
 * runs MyFirebaseMessagingService on it, after which the tests read the posted notifications, the
 * per-type counters WebAppActivity keeps and the badge broadcast. In these tests case messages use
 * notification id 1 and msg messages id 2, and the badge is the sum of both counters. Opening a
 * notification, or a page of that type, clears its notification and count.
 */
package tw.dorbeza.query.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTest {

    /**
     * A REGID other than this device's id exercises the drop path; startCommand(0, 1) delivers the
     * intent with no flags and start id 1.
     */
    private void deliver(String regId, String body, String msgType) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("subject", "地政").putExtra("messagebody", body)
                .putExtra("REGID", regId).putExtra("msgType", msgType);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService("notification"));
    }

    /**
     * Walks the broadcasts newest first and returns the badge_count of the latest badge update, or
     * -1 when none was sent or the extra is absent.
     */
    private int lastBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction()))
                return sent.get(i).getIntExtra("badge_count", -1);
        return -1;
    }

    @Test
    public void messageForThisDeviceIsShownAndCounted() {
        String id = MyFirebaseMessagingService.getRegistrationId();
        // One case and one msg message give a msg count of 1 and a badge of 2.
        deliver(id, "案件已辦結", "case");
        deliver(id, "新訊息", "msg");
        Notification n = notifications().getNotification(2);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals("新訊息", shadowOf(n).getContentText());
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals(1, WebAppActivity.getCounter(app, "msg"));
        assertEquals(2, lastBadge());

        // The page's notify:test posts a case notification too.
        open();
        // Takes the case counter from the 1 delivered above to 2.
        page("notify:test");
        assertEquals(2, WebAppActivity.getCounter(app, "case"));
    }

    @Test
    public void messageForAnotherDeviceOrWithBlankBodyIsDropped() {
        String id = MyFirebaseMessagingService.getRegistrationId();
        // One message carries another REGID, the other a body of only spaces; neither posts a
        // notification or raises the counter.
        deliver(id + "x", "案件已辦結", "case");
        deliver(id, "  ", "case");
        assertEquals(0, notifications().size());
        assertEquals(0, WebAppActivity.getCounter(app, "case"));
    }

    @Test
    public void tappedNotificationOpensItsPageAndClearsItsCount() {
        String id = MyFirebaseMessagingService.getRegistrationId();
        deliver(id, "案件已辦結", "case");
        deliver(id, "新訊息", "msg");
        // The saved intent behind notification 2 is launched as a tap would; it opens the message
        // page, cancels that notification and zeroes the msg count, so the badge drops to 1.
        Intent tap = shadowOf(notifications().getNotification(2).contentIntent).getSavedIntent();
        grant();
        activity = launch(tap).get();
        web = activity.webView;
        client = shadowOf(web).getWebViewClient();
        String url = loaded(web);
        assertTrue(url, url.startsWith(siteUrl + "/mobile/notificationMsg.jsp?init=true&title=%E5%9C%B0%E6%94%BF%E8%A8%8A%E6%81%AF&reqType=android"));
        assertNull(notifications().getNotification(2));
        assertEquals(0, WebAppActivity.getCounter(app, "msg"));
        assertEquals(1, lastBadge());

        // A link to the case notifications page resets that count as well.
        page(siteUrl + "/mobile/notificationMy.jsp?a=1");
        assertNull(notifications().getNotification(1));
        assertEquals(0, lastBadge());
    }

    @Test
    public void newTokenBecomesTheDeviceIdSentToTheSite() {
        // An empty cached id makes getRegistrationId fall back to the Firebase token; a NEW_TOKEN
        // event then replaces it, and the next launcher URL carries it as REGID.
        WebAppActivity.registrationId = "";
        assertEquals(FirebaseInstanceId.getInstance().getToken(), MyFirebaseMessagingService.getRegistrationId());
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2")).create().startCommand(0, 1);
        assertEquals("token-2", MyFirebaseMessagingService.getRegistrationId());
        assertTrue(loaded(start().webView).contains("&REGID=token-2&"));
    }
}
