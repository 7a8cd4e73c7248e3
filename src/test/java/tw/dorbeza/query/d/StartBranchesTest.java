/*
 * Covers the ways a start of WebAppActivity branches beyond the plain launch: permission rationale
 * and refusal, no network, splash and progress timing, error pages, in-page history and the home
 * page chosen by screen shape. Permission tests launch with a bare MAIN intent and call
 * onRequestPermissionsResult with request code 124 themselves in place of the system's answer;
 * dialog() finds the latest alert and asserts its title.
 */
package tw.dorbeza.query.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class StartBranchesTest extends AppTest {

    private static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * Each of the three answers is -1, PackageManager.PERMISSION_DENIED; 0 is PERMISSION_GRANTED.
     */
    private static final int[] REFUSED = {-1, -1, -1};

    @Test
    public void rationaleDialogAsksAgainAndLeaveFinishes() {
        // With a rationale wanted for each permission, the start shows the notice first, and its
        // positive button requests all three at once.
        for (String permission : PERMISSIONS)
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        WebAppActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        click(dialog("注意 !"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // One still refused: the dialog comes back, and 離開 leaves.
        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[2]);
        // Entries 0 and 2 are granted and entry 1, ACCESS_COARSE_LOCATION, denied, so the
        // returning message names the location group.
        activity.onRequestPermissionsResult(124, PERMISSIONS, new int[] {0, -1, 0});
        AlertDialog again = dialog("注意 !");
        assertTrue(shadowOf(again).getMessage().toString().contains("[ 位置 ]"));
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedForGoodOpensAppSettingsAndTheReturnStarts() {
        WebAppActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        // No rationale is wanted and all are denied, so the positive button opens this app's
        // details settings, started for a result with request code 0.
        activity.onRequestPermissionsResult(124, PERMISSIONS, REFUSED);
        click(dialog("注意 !"), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:tw.dorbeza.query.d", settings.intent.getDataString());
        assertEquals(0, settings.requestCode);

        // The return is handled whatever its result code: with permissions now granted, a
        // RESULT_CANCELED return with no data still loads the home page.
        grant();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(loaded(activity.webView).startsWith(siteUrl + "/mobile/app_index02.jsp?init=true&"));
    }

    @Test
    public void noNetworkShowsDialogWhoseCloseFinishes() {
        // With no active network the start stops at a dialog before any WebView is made.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebAppActivity activity = start();
        AlertDialog dialog = dialog("注意");
        assertNull(activity.webView);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressShowsAfterTheDelayAndFullProgressHidesSplash() throws Exception {
        // Zeroing both delays lets the timer show the progress dialog over the still visible
        // splash; progress 100 hides both.
        WebAppActivity activity = start();
        activity.splashMinTime = 0;
        activity.startDelay = 0;
        await(() -> activity.progressDialog.isShowing(), 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());

        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void fullProgressBeforeTheSplashTimeHidesItLaterWithoutBlocking() {
        // splashMinTime keeps its default here: the callback returns within half of it, and the
        // splash is hidden by work posted with that delay, run once the looper clock advances by
        // splashMinTime.
        WebAppActivity activity = start();
        long begin = System.currentTimeMillis();
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertTrue(System.currentTimeMillis() - begin < activity.splashMinTime / 2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
        ShadowLooper.idleMainLooper(activity.splashMinTime, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void aStartAfterTheOnlyInstanceIsDestroyedShowsTheSplash() {
        grant();
        // The first instance goes through pause, stop and destroy; a later start still shows the
        // splash.
        launch(new Intent(Intent.ACTION_MAIN)).pause().stop().destroy();
        assertEquals(View.VISIBLE, start().findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void errorPagesGiveErrorDialogInsideAndMaintenanceOnHome() {
        open();
        String home = loaded(web);
        String inner = siteUrl + "/mobile/case.jsp";
        client.shouldOverrideUrlLoading(web, inner);

        // The shadow's originalUrl field is set to a Tomcat error report title; finishing the
        // inner page then shows the error dialog, whose button returns to the home URL.
        ReflectionHelpers.setField(shadowOf(web), "originalUrl", "Apache Tomcat - Error report");
        client.onPageFinished(web, inner);
        ShadowLooper.idleMainLooper();
        click(dialog("錯誤"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(home, loaded(web));

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; failing on the home URL itself gives the
        // maintenance dialog, which finishes the activity.
        client.onReceivedError(web, -2, "net::ERR_FAILED", home);
        ShadowLooper.idleMainLooper();
        click(dialog("很抱歉"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksEnterHistoryAndBackWalksIt() {
        open();
        String home = loaded(web);

        // A site link gets the request parameters appended after &, while that URL with &dt=2
        // added loads as given; both enter the history.
        String page = page(siteUrl + "/mobile/case.jsp?no=1");
        assertEquals(siteUrl + "/mobile/case.jsp?no=1&" + activity.buildRequestUrl(), page);
        assertEquals(page + "&dt=2", page(page + "&dt=2"));
        assertEquals(2, activity.history.size());

        // Back reloads the home page and map:goBack then finishes; a link to another host goes to
        // the system as ACTION_VIEW.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home, loaded(web));
        client.shouldOverrideUrlLoading(web, "map:goBack");
        assertTrue(activity.isFinishing());

        client.shouldOverrideUrlLoading(web, "https://www.example.org/law");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/law", view.getDataString());
    }

    @Test
    public void homePageFollowsTheScreenShape() {
        // A 400x400 dp screen loads app_index01 and a 360x640 dp one app_index04, against
        // app_index02 on the default screen the other tests use.
        RuntimeEnvironment.setQualifiers("w400dp-h400dp-mdpi");
        assertTrue(loaded(start().webView).startsWith(siteUrl + "/mobile/app_index01.jsp?"));
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        assertTrue(loaded(start().webView).startsWith(siteUrl + "/mobile/app_index04.jsp?"));
    }
}
