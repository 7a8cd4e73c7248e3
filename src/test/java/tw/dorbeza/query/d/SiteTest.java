/*
 * Runs WebAppActivity against the QuerySite server and checks what that server sees: a custom font
 * fetched once and applied to dialogs, device registration and removal started from the page, and
 * the maintenance dialog when the site stops or answers with errors. Work done on background
 * threads posts back to the main looper, so these tests poll with await until the expected
 * javascript: URL or dialog appears.
 */
package tw.dorbeza.query.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.JsResult;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import querysite.QuerySite;

public class SiteTest extends AppTest {

    @Test
    public void fontIsDownloadedOnceAndUsedInAlerts() {
        // External storage is mounted before the start; afterwards the site has served the font
        // once, the saved file matches it in length, and its last-modified time sits in
        // preferences under EUDCModify.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        assertEquals(1, site.fontDownloads.get());
        assertEquals(QuerySite.FONT.length(), activity.fontFile.length());
        assertEquals(QuerySite.FONT.lastModified(),
                app.getSharedPreferences(WebAppActivity.prefsName, 0).getLong("EUDCModify", 0));
        assertNotNull(activity.customFont);

        // An alert's message view and each row of a select list use the very Typeface object the
        // activity loaded, compared by identity.
        shadowOf(web).getWebChromeClient().onJsAlert(web, siteUrl, "hello", new JsResult(null) { });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(activity.customFont, ((TextView) alert.findViewById(android.R.id.message)).getTypeface());
        client.shouldOverrideUrlLoading(web, "change:showSelectDialog(t,甲#@!乙,0);");
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertSame(activity.customFont, ((TextView) list.getAdapter().getView(0, null, list)).getTypeface());

        // A second start with the same timestamp and the file present downloads nothing.
        start();
        assertEquals(1, site.fontDownloads.get());
    }

    @Test
    public void pageRegistersAndUnregistersThisDevice() throws Exception {
        open();
        // Registration runs off the main thread and ends by loading doRegister with this device's
        // id; the site then maps that id to the value from the command.
        client.shouldOverrideUrlLoading(web, "notify:register(A123456789);");
        String id = WebAppActivity.registrationId;
        await(() -> ("javascript:doRegister('" + id + "');").equals(shadowOf(web).getLastLoadedUrl()), 10000);
        assertEquals("A123456789", site.devices.get(id));

        client.shouldOverrideUrlLoading(web, "notify:unregister");
        await(() -> "javascript:doUnRegister();".equals(shadowOf(web).getLastLoadedUrl()), 10000);
        assertFalse(site.devices.containsKey(id));
    }

    @Test
    public void refusedRegistrationEndsInAnAlertAfterTheRetries() throws Exception {
        open();
        site.refusing = true;
        // While refusing, the site stores no device and the page finally gets an alert built from
        // server_register_error with 5; the long wait leaves room for the repeated attempts.
        client.shouldOverrideUrlLoading(web, "notify:register(A123456789);");
        String alert = "javascript:alert('" + app.getString(R.string.server_register_error, 5) + "');";
        await(() -> alert.equals(shadowOf(web).getLastLoadedUrl()), 60000);
        assertTrue(site.devices.isEmpty());
    }

    @Test
    public void siteDownShowsMaintenanceDialogWhoseCloseFinishes() throws Exception {
        maintenanceDialogWhoseCloseFinishes(site::stop);
    }

    @Test
    public void siteAnsweringTheAliveCheckWithAnErrorShowsMaintenanceDialog() throws Exception {
        maintenanceDialogWhoseCloseFinishes(() -> site.refusing = true);
    }

    /**
     * launch() left startDelay at Long.MAX_VALUE; it and splashMinTime are zeroed and timeoutLong
     * set to 200, and the fault is applied only after the start loaded its page. The maintenance
     * dialog replaces the progress dialog, and its button finishes the activity.
     */
    private void maintenanceDialogWhoseCloseFinishes(Runnable siteFault) throws Exception {
        WebAppActivity activity = start();
        activity.splashMinTime = 0;
        activity.startDelay = 0;
        activity.timeoutLong = 200;
        siteFault.run();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "很抱歉".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000);
        assertFalse(activity.progressDialog.isShowing());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
