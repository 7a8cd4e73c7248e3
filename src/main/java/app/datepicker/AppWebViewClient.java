/*
 * Routes a WebView's navigation by URL scheme into native actions for WebAppActivity. "map:"
 * handles location, distance and map routes, "zxing:" barcode scans and "notify:" push
 * registration. "date:" and "change:" open native pickers that write back through javascript:
 * URLs. Pages of the app's site are loaded with extra query text, and other URLs are handed to
 * external apps. Results go back to the page by loading javascript: URLs on the same WebView, and
 * load failures reach the activity as handler messages -2 (with text) or -1. The activity's
 * loadProgress, locationTracker, lastLocation and registerTask fields are shared with this code.
 */
package app.datepicker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.dorbeza.query.d.WebAppActivity;

public class AppWebViewClient extends WebViewClient {

    public final WebAppActivity activity;

    public AppWebViewClient(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        // Restarts the activity's timer for each resource fetched, until the chrome client has
        // reported full progress.
        if (activity.loadProgress != 100) {
            WebAppActivity.startTimer(activity);
        }

        super.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        final String title = webView.getTitle();

        // A finished page whose title contains either error-page text counts as a failed load even
        // when no network error occurred.
        if (title != null && (title.indexOf("Error report")  != -1
                              ||
                              title.indexOf("您所查詢的網頁不存在或已移除") != -1)) {
            boolean isMain = false;

            // A page counts as main when it is the site's home page under /mobile/ or /mobile/
            // itself.
            if (url.startsWith(WebAppActivity.siteUrl + "/mobile/" + WebAppActivity.siteHome) || url.equals(WebAppActivity.siteUrl + "/mobile/")) {
                isMain = true;
            }

            // A failed non-main page that was not opened from a notification posts message -2 with
            // the text and goes through the base error handling with a 404 code; otherwise only
            // message -1 is sent.
            if (!isMain && !activity.fromNotification) {
                if (activity.handler != null)
                    Message.obtain(activity.handler, -2, "功能異常或是服務不存在!").sendToTarget();

                super.onReceivedError(webView, HttpURLConnection.HTTP_NOT_FOUND, "功能異常或是服務不存在!", url);
            }
            else {
                if (activity.handler != null) {
                    activity.handler.sendEmptyMessage(-1);
                }
            }

        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Never set to false, so every URL is taken over here and none is loaded by the WebView
        // directly; site pages go through activity.loadPage instead.
        boolean result = true;

        if (url.startsWith("map:")) {
            String action = url.substring("map:".length());

            if (action.startsWith("getLocation")) {
                // The tracker is created on the first location request and kept on the activity
                // for later getDistance and getPath calls.
                if (activity.locationTracker == null) {
                    activity.locationTracker = new GpsLocator(activity);
                }

                activity.locationTracker.checkProviders();

                // Reports back by calling one of two page functions, chosen by whether the tracker
                // found a location.
                webView.loadUrl(activity.locationTracker.locationFound ? "javascript:setLocation();" : "javascript:setNoGPS();");
            }
            else if (action.startsWith("getDistance")) { // Comparing the distance between the current location.
                String param   = URLDecoder.decode(action.substring("getDistance".length())
                                                   .trim());
                // Drops the first character and the last two of the decoded argument:
                // "(121.5,25.0;121.6,25.1);" leaves "121.5,25.0;121.6,25.1", which splits into one
                // pair per destination.
                String[] items = param.substring(1, param.length() - 2).split(";");
                activity.lastLocation = activity.locationTracker.lastLocation;
                Location point = new Location("to");

                for (int i = 0; i < items.length; ++i) {
                    String item = items[i];
                    // Each pair gives longitude first, then latitude.
                    String[] part = item.split(",");

                    point.setLongitude(Double.parseDouble(part[0].trim()));
                    point.setLatitude(Double.parseDouble(part[1].trim()));

                    // distanceTo gives metres; dividing by 1000 and formatting with "###,##0.#"
                    // sends kilometres with at most one decimal, so 12345.6 m becomes "12.3". The
                    // item's index is sent with it.
                    float distance = activity.lastLocation.distanceTo(point);
                    DecimalFormat df = new DecimalFormat("###,##0.#");
                    webView.loadUrl(new StringBuilder("javascript:setDistance('").append(df.format(1.0 * distance / 1000))
                                                .append("', ")
                                                .append(i)
                                                .append(");")
                                                .toString());
                }
            }
            else if (action.startsWith("getPath")) { // Building path to destination.
                activity.lastLocation = activity.locationTracker.lastLocation;

                String param        = URLDecoder.decode(action.substring("getPath".length()).trim());
                // Coordinates arrive as longitude,latitude and are swapped into latitude,longitude
                // for the maps URL.
                String[] coordinate = param.substring(1, param.length() - 2).split(",");

                Intent intent = null;

                // With a known fix, the route starts there; without one, only the destination is
                // given and the maps app picks the start.
                if (activity.locationTracker.locationFound) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW,
                                     Uri.parse(new StringBuilder("http://maps.google.com/maps?saddr=").append(activity.lastLocation.getLatitude())
                                                                                                .append(",").append(activity.lastLocation.getLongitude())
                                                                                                .append("&daddr=").append(coordinate[1].trim()).append(",")
                                                                                                                  .append(coordinate[0].trim())
                                                                                                                  .toString()));
                }
                else {
                    intent = new Intent(android.content.Intent.ACTION_VIEW,
                                     Uri.parse(new StringBuilder("http://maps.google.com/maps?daddr=").append(coordinate[1].trim()).append(",")
                                                                                                .append(coordinate[0].trim())
                                                                                                .toString()));
                }

                // Targets the maps app's activity directly instead of letting the system choose a
                // handler.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                activity.startActivity(intent);
            }
            else if (action.startsWith("getLandMark")) { // Building path and get landmark to destination.
                String param = URLDecoder.decode(action.substring("getLandMark".length()).trim());
                // The decoded argument, minus its first character and last two, is itself a full
                // URL.
                String path  = param.substring(1, param.length() - 2);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(path.trim()));

                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                activity.startActivity(intent);

            }
            else if (action.startsWith("goBack")) {
                try {
                    // If going back throws, the activity is closed instead.
                    activity.goBack(webView);
                } catch (Exception e) {
                    activity.finish();
                }
            }
        }
        else if (url.startsWith("zxing:")) {
            final Context context = webView.getContext();

            // barcodeEnabled is a static flag on the activity; when it is off, a dialog says
            // scanning is not permitted.
            if (WebAppActivity.barcodeEnabled == true) {
                Intent call = new Intent("com.google.zxing.client.android.SCAN");

                PackageManager manager = activity.getPackageManager();
                // Checks whether any installed app answers the scan intent; when none does, the
                // user is offered an install dialog.
                List<ResolveInfo> infos = manager.queryIntentActivities(call, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle("安裝 Barcode Scanner");
                    builder.setMessage("程式需要 ZXing Barcode Scanner,\n你要安裝嗎?");
                    builder.setPositiveButton("同意", new InstallConfirmListener(this));
                    builder.setNegativeButton("取消", new NoOpDialogListener(this));

                    builder.show();
                }
                else {
                    call.putExtra("SCAN_MODE", "QR_CODE_MODE");

                    // Only the openScanMode action starts a scan; its result returns to the
                    // activity under REQUEST_SCAN.
                    if (url.substring("zxing:".length()).startsWith("openScanMode")) {
                        activity.startActivityForResult(call, WebAppActivity.REQUEST_SCAN);
                    }
                }
            }
            else {
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage("無使用條碼掃描權限 !")
                        .setPositiveButton("關閉", new NoOpDialogListener(this)).setCancelable(false).create();

                dialog.show();
            }
        }
        else if (url.startsWith("notify:")) {
            String action = url.substring("notify:".length());

            if (action.startsWith("test")) {
                WebAppActivity.showNotification(activity, "測試Test", "播放時間17:00 - 新光影城", "case");
            }
            else if (action.startsWith("unregister")) {
                WebAppActivity.startTimer(activity);

                // The task is kept in the activity's registerTask field, replacing any earlier
                // task reference.
                activity.registerTask = new UnregisterTask(this);
                activity.registerTask.execute(null, null, null);
            }
            else if (action.startsWith("register")) {
                WebAppActivity.startTimer(activity);

                String param = URLDecoder.decode(action.substring("register".length()).trim());
                String arguments = param.substring(1, param.length() - 2);
                String[] values = arguments.split(",");

                // Only the first comma-separated argument is kept, in the static pendingData
                // field.
                WebAppActivity.pendingData = values[0].trim();

                activity.registerTask = new RegisterTask(this);
                activity.registerTask.execute(null, null, null);
            }
        }
        else if (url.startsWith("date:")) {
            String action = url.substring("date:".length());
            String param = null;

            if (action.startsWith("showTaiwanDialog")) {
                param = URLDecoder.decode(action.substring("showTaiwanDialog".length()).trim());
                // values[0] is the field label used in the title and values[2] the current ROC
                // date; the whole array goes to the OK listener.
                String[] values = param.substring(1, param.length() - 2).split(",");

                // Sets the process-wide default locale before the Calendar is created.
                Locale.setDefault(Locale.TAIWAN);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                // A parse error keeps any fields already set and today's values for the rest.
                try
                {
                    // The date is read as yyyMMdd in the ROC calendar: "1130305" gives year
                    // 113+1911 = 2024, month 3-1 = 2 (zero-based March) and day 5. A shorter
                    // string sets only its leading fields.
                    String date = values[2].trim();

                    if (date.length() >= 3)
                        year = Integer.parseInt(date.substring(0, 3)) + 1911;

                    if (date.length() >= 5)
                        month = Integer.parseInt(date.substring(3, 5)) - 1;

                    if (date.length() >= 7)
                        dayOfMonth = Integer.parseInt(date.substring(5, 7));
                }
                catch (Exception e)
                {

                }

                // No date-set callback is passed; the OK button listener set next does the
                // write-back instead.
                final DatePickerDialog dialog = new DatePickerDialog(activity, null, year, month, dayOfMonth);

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DatePickerOkListener(this, dialog, calendar, webView, values));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DatePickerCancelListener(this, dialog));

                dialog.setTitle("請輸入" + values[0].trim());
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        else if (url.startsWith("change:")) {
            String action = url.substring("change:".length());

            if (action.startsWith("showSelectDialog")) {
                String param = URLDecoder.decode(action.substring("showSelectDialog".length()).trim());
                // values holds the select element's id, its options joined by "#@!", and the
                // selected index.
                String[] values = param.substring(1, param.length() - 2).split(",");
                int itemIndex = Integer.parseInt(values[2].trim());
                String[] items = values[1].trim().split("#@!");

                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                ListView listView = new ListView(activity);

                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                TypefaceAdapter adapter = new TypefaceAdapter(this, activity, android.R.layout.simple_list_item_single_choice, android.R.id.text1, items);

                listView.setAdapter(adapter);
                // The current index is both scrolled to and checked, so the list opens on the
                // page's selection.
                listView.setSelection(itemIndex);
                listView.setItemChecked(itemIndex,true);

                dialog.setView(listView);
                dialog.setInverseBackgroundForced(true);
                listView.setCacheColorHint(0);
                listView.setOnItemClickListener(new SelectItemListener(this, webView, values, dialog));
                dialog.setOnKeyListener(new DialogKeyListener(this, dialog));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        else if ((WebAppActivity.citySite.equals("V") && url.startsWith("http://landgis.taitung.gov.tw/ttgis/ttregisMobile/map/")) || url.startsWith(WebAppActivity.siteUrl) && url.indexOf("openView=true") == -1) {
            WebAppActivity.startTimer(activity);

            // When resolveUrl returns text, it is appended with "&" if the URL already has a query
            // and with "?" otherwise; "a.jsp?x=1" plus "k=v" becomes "a.jsp?x=1&k=v".
            url += activity.resolveUrl(url) == null ? "" : (url.indexOf("?") != -1 ? "&" : "?") + activity.resolveUrl(url);

            activity.loadPage(webView, url);

            // Opening the case or message list clears its notification (id 1 or 2) and zeroes its
            // counter; the badge then shows the sum of both counters.
            if (url.startsWith(WebAppActivity.siteUrl + "/mobile/notificationMy.jsp")) {
                WebAppActivity.notificationManager.cancel(1);
                WebAppActivity.setCounter(activity, 0, "case");
            }
            else if (url.startsWith(WebAppActivity.siteUrl + "/mobile/notificationMsg.jsp")) {
                WebAppActivity.notificationManager.cancel(2);
                WebAppActivity.setCounter(activity, 0, "msg");
            }
            else {
                // Other site pages return here without touching the badge.
                return result;
            }

            int count = WebAppActivity.getCounter(activity, "case") + WebAppActivity.getCounter(activity, "msg");
            WebAppActivity.updateBadge(activity, count);
        }
        else {
            // Any other scheme or host is handed to the system to open outside the WebView.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }

        return result;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        boolean isMain = false;

        // Uses the same main-page test and message split as onPageFinished; the error text goes
        // out with -2 only for non-main pages not opened from a notification.
        if (failingUrl.startsWith(WebAppActivity.siteUrl + "/mobile/" + WebAppActivity.siteHome) || failingUrl.equals(WebAppActivity.siteUrl + "/mobile/")) {
            isMain = true;
        }

        if (!isMain && !activity.fromNotification) {
            if (activity.handler != null)
                Message.obtain(activity.handler, -2, description).sendToTarget();

            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
        else {
            if (activity.handler != null) {
                activity.handler.sendEmptyMessage(-1);
            }
        }
    }
}
