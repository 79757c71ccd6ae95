package com.pelderen.livewallpaper.analytics;

import android.util.Log;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

public abstract class Analytics {
  private static final String TAG = "Analytics";

  /**
   * Sends the event with its parameters to Localytics and logs the same pairs, e.g.
   * "ApplyWallpaper(Background=x; )". With no args the map is empty and the log reads "Name()".
   */
  public static void tagEvent(Event event, ParamValue... args) {
    Map<String, String> params = new HashMap<>();

    String logLine = event.mName + "(";
    for (ParamValue paramValue : args) {
      // A repeated Param overwrites the earlier value in the map, but both pairs still appear in
      // the log line.
      params.put(paramValue.mParam.mName, paramValue.mValue);
      logLine += paramValue.mParam.mName + "=" + paramValue.mValue + "; ";
    }

    Localytics.tagEvent(event.mName, params);
    Log.i(TAG, logLine + ")");
  }

  /**
   * Binds one Param to a string value for a single tagEvent call.
   */
  public static class ParamValue {
    private final Param mParam;
    private final String mValue;

    public ParamValue(Param param, String value) {
      mParam = param;
      mValue = value;
    }
  }

  /**
   * Events sent to Localytics.
   */
  public enum Event {
    // App started.
    OPEN_APP("OpenApp"),

    // CUSTOM: "LoadingDialogDismissed" when the loading dialog is dismissed.
    LOADING_DIALOG_DISMISSED("LoadingDialogDismissed"),

    // The wallpaper was applied.
    APPLY_WALLPAPER("ApplyWallpaper"),

    // CUSTOM: A promoted theme was viewed.
    VIEW_PROMOTED_THEME("ViewPromotedTheme"),
    DOWNLOAD_PROMOTED_THEME("DownloadPromotedTheme"),

    VIEW_MORE_BACKGROUNDS("ViewMoreBackgrounds"),
    VIEW_MORE_CLOCK_HANDS("ViewMoreClockHands"),

    // CUSTOM: "Background" downloaded
    DOWNLOAD_BACKGROUND("DownloadBackground"),
    // CUSTOM: "ClockHands" downloaded
    DOWNLOAD_CLOCK_HANDS("DownloadClockHands"),

    // CUSTOM: Reached Step1
    REACHED_STEP_1("ReachedStep1"),
    // CUSTOM: Reached Step2
    REACHED_STEP_2("ReachedStep2"),
    // CUSTOM: Reached Step3
    REACHED_STEP_3("ReachedStep3"),
    // CUSTOM: Reached Step4
    REACHED_STEP_4("ReachedStep4"),
    // CUSTOM: Reached Step5
    REACHED_STEP_5("ReachedStep5"),
    // CUSTOM: Reached Step6
    REACHED_STEP_6("ReachedStep6");

    /**
     * This string, not the constant name, is the event name reported to Localytics.
     */
    private final String mName;

    Event(String name) {
      mName = name;
    }
  }

  public enum Param {
    BACKGROUND("Background"),
    CLOCK_HANDS("ClockHands"),
    WATER_ENABLED("WaterEnabled"),
    RAIN_ENABLED("RainEnabled"),
    PARTICLES_ENABLED("ParticlesEnabled"),
    DURATION("Duration"),
    FROM("From"),
    NAME("Name");

    /**
     * This string is the key placed in the Localytics parameter map.
     */
    private final String mName;

    Param(String name) {
      mName = name;
    }
  }
}
