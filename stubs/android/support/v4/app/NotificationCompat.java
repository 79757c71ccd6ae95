// Stand-in for the support library's NotificationCompat (shortened name ag): the builder (d) and the
// big-picture style (b_2), over android.app.Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ag {
    /** NotificationCompat.Builder */
    public static class d {
        private final Notification.Builder mBuilder;

        @SuppressWarnings("deprecation")
        public d(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        /** setSmallIcon */
        public d a(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public d a(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public d b(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        /** setContentIntent */
        public d a(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        /** setAutoCancel */
        public d a(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        /** setStyle */
        public d a(b_2 style) {
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        /** build */
        public Notification a() {
            return mBuilder.build();
        }
    }

    /** NotificationCompat.BigPictureStyle */
    public static class b_2 {
        final Notification.BigPictureStyle mStyle = new Notification.BigPictureStyle();

        /** bigPicture */
        public b_2 a(Bitmap picture) {
            mStyle.bigPicture(picture);
            return this;
        }
    }
}
