/*
 * Drives the page-facing commands of WebAppActivity through its WebView client. Each test opens
 * the app, feeds a command URL (map:, zxing:, date:, change:) to shouldOverrideUrlLoading and
 * checks the javascript: URL loaded back, the intent started or the dialog shown. Dialogs are
 * taken from Robolectric's latest-dialog record and clicked with the shared click helper, which
 * idles the main looper so posted work runs before the asserts. One test calls DateFormatter
 * directly to pin how its ROC year pattern pads and signs.
 */
package tw.dorbeza.query.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.widget.DatePicker;
import android.widget.ListView;

import app.net.DateFormatter;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class PageCommandsTest extends AppTest {

    @Test
    public void mapFindsLocationDistanceAndRoutes() {
        open();
        // GPS is reported on but has no last known fix yet, so the first getLocation answers
        // setNoGPS rather than opening the settings dialog.
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService("location"));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("javascript:setNoGPS();", page("map:getLocation"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0);
        here.setLongitude(121.5);
        // Once a fix at latitude 25.0, longitude 121.5 exists, the same command answers
        // setLocation, and this fix is the start point getPath uses below.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals("javascript:setLocation();", page("map:getLocation"));

        // Points are given longitude first and split by a semicolon; 0.1 degree of latitude is
        // about 11.1 km, which reaches the page as '11.1'.
        assertEquals("javascript:setDistance('11.1', 1);", page("map:getDistance(121.5,25.0;121.5,25.1);"));

        // getPath takes the destination as longitude,latitude but the maps URL is written
        // latitude,longitude: (121.6,25.1) becomes daddr=25.1,121.6, saddr comes from the fix, and
        // the intent targets the Google Maps package. getLandMark opens its URL unchanged.
        page("map:getPath(121.6,25.1);");
        Intent path = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=25.0,121.5&daddr=25.1,121.6", path.getDataString());
        assertEquals("com.google.android.apps.maps", path.getComponent().getPackageName());
        page("map:getLandMark(http://maps.google.com/maps?q=25.1,121.6);");
        assertEquals("http://maps.google.com/maps?q=25.1,121.6", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mapWithProvidersOffOffersLocationSettings() {
        open();
        ShadowLocationManager providers = shadowOf((LocationManager) app.getSystemService("location"));
        // With both providers off, getLocation shows a dialog whose positive button opens the
        // system location-source settings.
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        page("map:getLocation");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此功能需使用 GPS 定位", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void barcodeScanLoadsRewrittenUrlOrOffersScanner() {
        open();
        // barcodeEnabled is static and AppTest does not reset it, so it is set back to true right
        // after the refusal is checked.
        WebAppActivity.barcodeEnabled = false;
        page("zxing:openScanMode");
        assertEquals("無使用條碼掃描權限 !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        WebAppActivity.barcodeEnabled = true;

        // No activity resolves the scan intent yet, so the command offers an install dialog whose
        // positive button opens the scanner's market page while the app keeps running.
        page("zxing:openScanMode");
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("安裝 Barcode Scanner", shadowOf(install).getTitle().toString());
        click(install, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.zxing.client.android", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        // Registering a resolver for the SCAN action makes the scanner count as installed, so the
        // command now starts it for a result in QR code mode.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        page("zxing:openScanMode");
        ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("QR_CODE_MODE", call.intent.getStringExtra("SCAN_MODE"));

        // A scanned site link is rewritten: the mobileKey value names the page under /mobile/ and
        // leaves the query, and the other parameters are followed by a percent-encoded title,
        // mobile=true and dt; startsWith leaves dt's value unchecked.
        shadowOf(activity).receiveResult(call.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", siteUrl + "/casedo.jsp?no=1&mobileKey=casedo_query&b=2"));
        String url = loaded(web);
        assertTrue(url, url.startsWith(siteUrl + "/mobile/casedo_query.jsp?no=1&b=2&title=%E6%A1%88%E4%BB%B6%E8%BE%A6%E7%90%86%E6%83%85%E5%BD%A2%E6%9F%A5%E8%A9%A2&mobile=true&dt="));

        // A scanned URL outside the site is refused with an error dialog whose message carries the
        // scanned text after a newline.
        shadowOf(activity).receiveResult(call.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://www.example.org/x"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("錯誤", shadowOf(error).getTitle().toString());
        assertEquals("QRCode格式錯誤 !\nhttps://www.example.org/x", shadowOf(error).getMessage().toString());
    }

    @Test
    public void dateDialogOpensAtRocDateAndWritesTheChosenOne() {
        open();
        // The third argument is a seven-digit ROC date: 113 + 1911 = 2024, and DatePicker months
        // count from zero, so 1130215 opens at 2024, month 1 (February), day 15.
        String before = page("date:showTaiwanDialog(申請日期,applyDate,1130215);");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        assertEquals(2024, picker.getYear());
        assertEquals(1, picker.getMonth());
        assertEquals(15, picker.getDayOfMonth());
        // Cancel closes the dialog and loads nothing, so the last loaded URL is still the one the
        // command returned.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, loaded(web));
        assertFalse(dialog.isShowing());

        page("date:showTaiwanDialog(申請日期,applyDate,0890105);");
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 0890105 opens at 2000-01-05; choosing January 6 and confirming writes 0890106 into the
        // named field, the year 2000 − 1911 = 89 padded to three digits.
        dialog.getDatePicker().updateDate(2000, 0, 6);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:findObj('applyDate').value = 0890106;", loaded(web));
    }

    @Test
    public void rocYearIsPaddedAndSignedByThePattern() {
        // @ is the ROC year and the zeros before it set its width: 2024 gives 113, 1915 gives 004,
        // and 1900 gives -011, sign ahead of the padding. Bare @ is unpadded, quoted text is
        // copied, and a null date gives an empty string.
        assertEquals("1130215", DateFormatter.formatDate("00@MMdd", new GregorianCalendar(2024, 1, 15).getTime()));
        assertEquals("0040105", DateFormatter.formatDate("00@MMdd", new GregorianCalendar(1915, 0, 5).getTime()));
        assertEquals("-0110105", DateFormatter.formatDate("00@MMdd", new GregorianCalendar(1900, 0, 5).getTime()));
        assertEquals("89/01/05", DateFormatter.formatDate("@/MM/dd", new GregorianCalendar(2000, 0, 5).getTime()));
        assertEquals("民國104年03月05日", DateFormatter.formatDate("'民國'@年MM月dd日", new GregorianCalendar(2015, 2, 5).getTime()));
        assertEquals("", DateFormatter.formatDate("00@MMdd", null));
    }

    @Test
    public void selectDialogChecksTheItemAndSetsTheChoice() {
        open();
        // Options arrive as one argument split on #@!, then the index to pre-check.
        page("change:showSelectDialog(landType,甲#@!乙#@!丙,1);");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals(1, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(2);
        assertEquals("javascript:findObj('landType').selectedIndex = 2;findObj('landType').onchange();", loaded(web));
        assertFalse(dialog.isShowing());

        page("change:showSelectDialog(landType,甲#@!乙,0);");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertShowsMessageAndConfirmsAndGeolocationIsAllowed() {
        open();
        boolean[] confirmed = {false};
        // The receiver records the boolean handed back, so confirmed turns true only if the
        // positive button confirms the alert to the page.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult()) { };
        shadowOf(web).getWebChromeClient().onJsAlert(web, siteUrl, "查無資料", result);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("查無資料", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        boolean[] allowed = {false};
        // The chrome client grants the prompt at once, with no dialog or click in between.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(siteUrl, (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }
}
