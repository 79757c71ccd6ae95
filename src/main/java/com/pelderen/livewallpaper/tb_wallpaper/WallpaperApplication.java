package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeLocalyticsAdapter;
import com.pelderen.livewallpaper.Utils;

/**
 * Starts the app: the ad library with this theme's settings, the saved background, and a crash
 * handler that shows the exception in ExceptionReporterActivity.
 */
public class WallpaperApplication extends Application {
    public static final int THEME_ID = 231;

    @Override
    public void onCreate() {
        super.onCreate();
        TmeLib.init(this, new TmeLib.Config(THEME_ID, CustomSettings.class, new TmeLocalyticsAdapter(), getString(R.string.settings_url)));
        // Loaded in the Application's onCreate, so getCurrentBackgroundObject is filled before any
        // activity reads it.
        Utils.loadCurrentBackground(this);

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // The reporter reads an Exception, so an Error is wrapped.
                Exception exception = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
                Intent intent = new Intent(WallpaperApplication.this, ExceptionReporterActivity.class);
                intent.putExtra(ExceptionReporterActivity.EXTRA_EXCEPTION, exception);
                // NEW_TASK is required to start an activity from the application context.
                // CLEAR_TASK drops the activities of the crashed task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The handler never returns to the crashed thread: the process ends right after
                // the reporter is started.
                Process.killProcess(Process.myPid());
            }
        });
    }
}
