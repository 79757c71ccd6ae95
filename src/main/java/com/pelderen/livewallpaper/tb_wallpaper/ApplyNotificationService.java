/*
 * Runs a timer that checks, first after 30 seconds and then every 10 seconds, whether to remind
 * the user to apply the wallpaper. Each tick stops the service if the user is back in the app or
 * the wallpaper is already applied. Otherwise, once more than two minutes have passed since the
 * start time stored in preferences, it posts a notification that opens MainActivity and then
 * stops. A tick where none of these hold leaves the timer running.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class ApplyNotificationService extends Service {
  public static final long OUT_OF_TIME_MILLIS = 2 * (60 * 1000); // 2min
  public static final long REPEAT_INTERVAL_MILLIS = 10000;
  public static final long DELAY_MILLIS = 30 * 1000;
  private Context context;

  private Timer timer;

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service can only be started, not bound.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.context = this;

    // Start service on create
    startService();
  }

  private void startService() {
    // Timer runs its tasks on its own background thread, so CheckRequiredAppTask.run is not
    // executed on the main thread.
    timer = new Timer();

    // The first check runs 30,000 ms after creation, and later checks every 10,000 ms.
    timer.scheduleAtFixedRate(new CheckRequiredAppTask(), DELAY_MILLIS, REPEAT_INTERVAL_MILLIS);
  }

  private void stopService() {
    timer.purge();
    // cancel prevents any later runs, and stopSelf then ends the service; when called from inside
    // run, the current run still finishes.
    timer.cancel();

    stopSelf();
  }

  protected class CheckRequiredAppTask extends TimerTask {

    @Override
    public void run() {
      // Order matters: a return to the app or an applied wallpaper stops the service quietly,
      // before the time limit is checked.
      if (isBackInApp()) {
        // User is back in the app.. Stop the service.
        stopService();
      } else if (UiUtils.isWallpaperApplied(context)) {
        stopService();
      } else if (isOutOfTime()) {
        // The notification is posted just before stopping, so it appears at most once per service
        // run.
        showApplyNotification();
        stopService();
      }
    }

    private void showApplyNotification() {
      showNotification(getString(R.string.notification_activate_title),getString(R.string.app_name),
              new Intent(context, MainActivity.class),
              R.drawable.notification_apply);

      UiUtils.setShowApplyWallpaperNotification(context);
    }

    void showNotification(String message, String bigbody, Intent intent, Integer notificationId)
    {
      // The drawable id also serves as request code and notification id, so a repeat reminder
      // replaces the earlier one. Opening it clears the app's task.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, 0);

      NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
      builder.setSmallIcon(getNotificationIcon());
      builder.setContentTitle(message);
      builder.setContentText(bigbody);
      builder.setContentIntent(pendingIntent);
      builder.setAutoCancel(true);

      // The big-picture image is decoded from the same drawable whose id is used as the
      // notification id.
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.notification_apply);

      NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);

      builder.setStyle(style);

      NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      nm.notify(notificationId, builder.build());
    }

    private int getNotificationIcon() {
      // On API 21 and later the wallpaper_notification drawable is used; earlier versions get the
      // app's mipmap icon.
      boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
      return useWhiteIcon ? R.drawable.wallpaper_notification : R.mipmap.icon;
    }

    boolean isBackInApp() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean("com.timmy.IS_BACK_IN_APP", false);
    }

    boolean isOutOfTime() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // A missing value defaults to 0, so the elapsed time equals the whole current clock value
      // and the check reports out of time.
      long startApplyTimeElapsed = prefs.getLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", 0);
      // The stored start must be a System.currentTimeMillis value for this subtraction to work.
      // For example, a start of 1,000,000 and a current time of 1,130,000 give 130,000 ms, which
      // is above the 120,000 ms limit, so the result is true.
      long elapsedMillis = System.currentTimeMillis() - startApplyTimeElapsed;
      return OUT_OF_TIME_MILLIS < elapsedMillis;
    }
  }
}
