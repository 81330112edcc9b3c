package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for an obfuscated copy of the support library's notification builder. Only the members
 * NotificationHelper calls, each handing on to the real NotificationCompat.Builder.
 */
public class ae {

    public static class d {

        private final NotificationCompat.Builder builder;

        public d(Context context) {
            builder = new NotificationCompat.Builder(context);
        }

        /** Content title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text, the second line. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** The title of the one-line form, which has no content text. */
        public d c(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Ticker text. */
        public d d(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** What a tap opens. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Whether a tap clears the notification. */
        public d b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Time stamp. */
        public d a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Notification.DEFAULT_* flags. */
        public d b(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** Category, such as Notification.CATEGORY_MESSAGE ("msg"). */
        public d a(String category) {
            builder.setCategory(category);
            return this;
        }

        /** Priority, -2 to 2. */
        public d c(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Lock screen visibility. */
        public d d(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        /** Ongoing, which NotificationHelper sets itself after building. */
        public d a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
