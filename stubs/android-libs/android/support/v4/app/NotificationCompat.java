/*
 * Stand-in for the Android support library's NotificationCompat (not served by the registries
 * reached here): only the Builder members this app calls, handing on to the framework's
 * Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        /**
         * This stub calls the framework's two-argument Notification.Builder constructor, which
         * exists only from API 26, whereas the support library's Builder also runs on earlier API
         * levels, where it ignores the channel id.
         */
        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder setNumber(int number) {
            builder.setNumber(number);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
