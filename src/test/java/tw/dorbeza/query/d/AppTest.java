package tw.dorbeza.query.d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import querysite.QuerySite;

/** Shared set-up: the query-site stand-in, the launcher start, and reading what the WebView loaded. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    Application app;
    QuerySite site;
    String siteUrl;
    WebAppActivity activity;
    WebView web;
    android.webkit.WebViewClient client;
    private final java.util.List<WebAppActivity> started = new java.util.ArrayList<WebAppActivity>();

    @Before
    public void startSite() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The site runs at the URL the app reads from its resources, so the app's requests reach
        // it.
        siteUrl = app.getString(R.string.query_SiteURL);
        site = new QuerySite(siteUrl);
        // These fields are static on WebAppActivity and would otherwise carry over from an earlier
        // test in the same process.
        WebAppActivity.activities.clear();
        WebAppActivity.notificationManager = null;
    }

    @After
    public void stopSite() {
        site.stop();
        // Ends each activity's timer thread, so that it shows no progress dialog in a later test.
        for (WebAppActivity activity : started) {
            activity.handler = null;
            activity.initTime = -1;
        }
    }

    void grant() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Starts WebAppActivity as the launcher does. */
    ActivityController<WebAppActivity> launch(Intent intent) {
        // setup() runs create, start and resume. Each activity is kept so that stopSite can end
        // its timer.
        ActivityController<WebAppActivity> controller = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
        started.add(controller.get());
        // Played pages never finish by themselves, so in a slow test the timer's progress dialog
        // would cover the dialog read; the timer's own tests set the delay back.
        controller.get().startDelay = Long.MAX_VALUE;
        return controller;
    }

    WebAppActivity start() {
        grant();
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    /** Runs the main looper until the condition holds, for work that background threads post. */
    static void await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // The timeout throws instead of looping, so a result that never arrives fails the test
        // rather than hanging it.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The sleep gives background threads time to post; idling then runs what they posted
            // on the paused main looper.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static void click(android.app.AlertDialog dialog, int button) {
        // Idling runs what the click posted, such as the dismiss and any page load.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the app and keeps its WebView and client, through which a test plays the page. */
    void open() {
        activity = start();
        web = activity.webView;
        client = shadowOf(web).getWebViewClient();
    }

    /** The page follows a link or calls a command; returns what the WebView then loads. */
    String page(String url) {
        // The return value is not checked. If the command loads nothing, this gives the URL loaded
        // before it, not null.
        client.shouldOverrideUrlLoading(web, url);
        return loaded(web);
    }

    static String loaded(WebView webView) {
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }
}
