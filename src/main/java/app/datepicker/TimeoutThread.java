/*
 * Background poll that posts message 0 to the activity's handler once the current time passes
 * initTime by more than startDelay ms. While the splash is showing, initTime is pinned to
 * startTime plus splashMinTime. The loop ends when initTime becomes -1, after posting, or on any
 * exception.
 */
package app.datepicker;

import tw.dorbeza.query.d.WebAppActivity;

public class TimeoutThread extends Thread {

    public final WebAppActivity activity;

    public TimeoutThread(WebAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try
        {
            while (activity.initTime != -1) {
                if (!activity.splashHidden)
                    activity.initTime = activity.startTime + activity.splashMinTime;

                if (((System.currentTimeMillis() - activity.initTime) > activity.startDelay)) {
                    if (activity.handler != null) {
                        activity.handler.sendEmptyMessage(0);
                    }

                    break;
                }
                else {
                    // Checks again every 200 ms.
                    Thread.sleep(200L);
                }
            }
        }
        catch (Exception e) {

        }
    }
}
