/*
 * Posts one notification asking the user to rate the app, a fixed delay after the service is
 * created, then stops itself. onCreate starts a Timer that runs rateTask once after DELAY_MILLIS.
 * The task builds a notification whose tap opens the app's store listing, posts it and records
 * this through UiUtils. It then calls stopService to cancel the timer and end the service. onBind
 * returns null, so the service can only be started, not bound.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class RateNotificationService extends Service {
    /**
     * 120 * 1000 ms, i.e. 120 seconds before the notification appears.
     */
    public static final long DELAY_MILLIS =
             120 * 1000;

    private Timer timer;
    /**
     * Holds the service itself so the task, running on the timer thread, can use it as a Context.
     */
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        startService();
    }

    private void startService() {
        timer = new Timer();
        // Scheduled with no period, so the task runs exactly once.
        timer.schedule(new rateTask(), DELAY_MILLIS);
    }

    public void stopService() {
        // purge drops cancelled tasks and cancel ends the timer thread, so nothing is left
        // scheduled once stopSelf ends the service.
        timer.purge();
        timer.cancel();
        stopSelf();
    }

    private class rateTask extends TimerTask {
        @Override
        public void run() {
            showRateNotification();
            // Called only after the notification has been posted; this runs on the timer thread,
            // not the main thread.
            stopService();
        }

        private void showRateNotification() {
            String title = getString(R.string.app_name);
            String message = getString(R.string.notification_rate_message);

            Intent intent = buildMarketIntent(getPackageName());
            // Restricts the intent to the Play Store app package, so only that app can handle the
            // tap.
            intent.setPackage("com.android.vending");
            // The drawable ID serves as the request code here and as the notification ID below;
            // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the same code so the new
            // one replaces it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, R.drawable.notification_rate, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_rate);
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap);
            builder.setStyle(notiStyle);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Reusing the same ID replaces an earlier rate notification instead of adding a second
            // one.
            notificationManager.notify(R.drawable.notification_rate, builder.build());

            UiUtils.setShowRateNotification(context);
        }
    }

    private int getNotificationIcon() {
        // From Lollipop on, a dedicated icon is used for the small icon; older versions get the
        // app's launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_thumb_up : R.mipmap.icon;
    }

    private Intent buildMarketIntent(String packageName) {
        try {
            // Builds a market-scheme URI with the package name as the id parameter.
            return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        } catch (ActivityNotFoundException anfe) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

}
