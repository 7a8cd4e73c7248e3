/*
 * Checks the two plain starts. With permissions granted, the launcher loads the home page with its
 * request parameters, including the Firebase token as REGID; without them the activity requests
 * exactly the three permissions, creates no WebView, and loads the home page once
 * onRequestPermissionsResult reports all granted.
 */
package tw.dorbeza.query.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherLoadsHomePageWithRequestParameters() {
        WebAppActivity activity = start();
        String url = loaded(activity.webView);
        // startsWith and contains leave the scale and dt values unchecked.
        String home = siteUrl + "/mobile/app_index02.jsp?init=true&reqType=android&selectDialog=true&scale=";
        assertTrue(url, url.startsWith(home));
        assertTrue(url, url.contains("&homePage=app_index02.jsp&REGID=" + FirebaseInstanceId.getInstance().getToken() + "&dt="));
    }

    @Test
    public void withoutPermissionsAsksTheSystemAndStartsOnceGranted() {
        WebAppActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(activity.webView);

        grant();
        activity.onRequestPermissionsResult(124, PERMISSIONS, new int[] {0, 0, 0});
        assertTrue(loaded(activity.webView).startsWith(siteUrl + "/mobile/app_index02.jsp?init=true&"));
    }
}
