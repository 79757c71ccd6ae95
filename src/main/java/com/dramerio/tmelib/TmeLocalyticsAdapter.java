/*
 * Turns each advertising callback from the library into one Localytics tagged event. The event
 * name is the callback name prefixed by "Tme", and the callback's arguments become string
 * attributes. Every handler builds its attribute map through makeParamsMap from alternating key
 * and value strings. It always puts the activity's runtime class name under "Activity", and adds
 * "Location", "Provider" and a millisecond count where the callback supplies them. The class holds
 * no fields, so handlers can arrive in any order and each call stands alone.
 */
package com.dramerio.tmelib;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards advertising events to the Localytics SDK.
 */

@Keep //Make sure this does not get stripped away in the build process
public class TmeLocalyticsAdapter extends TmeAdvertisingEventsListener {
    /**
     * Builds the attribute map by reading the arguments in pairs, each even index a key and the
     * next odd index its value. For example ("Activity", "a.B", "Location", "menu") yields
     * {Activity=a.B, Location=menu}, and no arguments yield an empty map.
     */
    private Map<String, String> makeParamsMap(String... params) {
        // An odd count would leave a key without a value and make params[i + 1] run past the end
        // of the array, so it is rejected before any map is built.
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException();
        }

        Map<String, String> retVal = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            // A repeated key overwrites its earlier value, because HashMap.put replaces. No
            // handler here repeats a key, so every pair survives.
            retVal.put(params[i], params[i + 1]);
        }

        return retVal;
    }

    @Override
    public void onBannerError(@NonNull TmeAppCompatActivity activity, @NonNull String location) {
        // The activity is recorded by its runtime class name, so two instances of the same screen
        // report the same value; the location string is passed through unchanged.
        Localytics.tagEvent("TmeBannerError", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location));
    }

    @Override
    public void onBannerLoaded(@NonNull TmeAppCompatActivity activity,
                               @NonNull String location,
                               @NonNull String provider)
    {
        // Loaded, provider-error and shown events share this three-attribute shape: Activity,
        // Location and Provider.
        Localytics.tagEvent("TmeBannerLoaded", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location,
                "Provider", provider));
    }

    @Override
    public void onBannerProviderError(@NonNull TmeAppCompatActivity activity,
                                      @NonNull String location,
                                      @NonNull String provider)
    {
        Localytics.tagEvent("TmeBannerProviderError", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location,
                "Provider", provider));

    }

    @Override
    public void onBannerRequested(@NonNull TmeAppCompatActivity activity,
                                  @NonNull String location)
    {
        Localytics.tagEvent("TmeBannerRequested", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location));
    }

    @Override
    public void onInterstitialClicked(@NonNull TmeAppCompatActivity activity,
                                      @NonNull String location,
                                      @NonNull String provider,
                                      long millisSinceShown)
    {
        // The elapsed time is sent as its decimal text because every attribute value in the map is
        // a String. For example, 1500 becomes "1500" and a negative value keeps its minus sign.
        Localytics.tagEvent("TmeInterstitialClicked", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location,
                "Provider", provider,
                "MillisSinceShown", Long.toString(millisSinceShown)));
    }

    @Override
    public void onInterstitialDismissed(@NonNull TmeAppCompatActivity activity,
                                        @NonNull String location,
                                        @NonNull String provider,
                                        long millisSinceShown)
    {
        Localytics.tagEvent("TmeInterstitialDismissed", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location,
                "Provider", provider,
                "MillisSinceShown", Long.toString(millisSinceShown)));
    }

    @Override
    public void onInterstitialError(@NonNull TmeAppCompatActivity activity,
                                    @NonNull String location)
    {
        Localytics.tagEvent("TmeInterstitialError", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location));
    }

    /**
     * Provider-level interstitial events carry no Location, since the callback receives only the
     * activity and the provider, so the map holds just two pairs.
     */
    @Override
    public void onInterstitialProviderError(@NonNull TmeAppCompatActivity activity,
                                            @NonNull String provider)
    {
        Localytics.tagEvent("TmeInterstitialProviderError", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Provider", provider));
    }

    @Override
    public void onInterstitialProviderLoaded(@NonNull TmeAppCompatActivity activity,
                                             @NonNull String provider)
    {
        Localytics.tagEvent("TmeInterstitialProviderLoaded", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Provider", provider));
    }

    @Override
    public void onInterstitialRequested(@NonNull TmeAppCompatActivity activity,
                                        @NonNull String location)
    {
        Localytics.tagEvent("TmeInterstitialRequested", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location));
    }

    @Override
    public void onInterstitialReturnedAfterClick(@NonNull TmeAppCompatActivity activity,
                                                 @NonNull String location,
                                                 @NonNull String provider,
                                                 long millisSinceClick)
    {
        // This event reports time since the click rather than since showing, under its own
        // MillisSinceClick key so the two timings never share one attribute name.
        Localytics.tagEvent("TmeInterstitialReturnedAfterClick", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location,
                "Provider", provider,
                "MillisSinceClick", Long.toString(millisSinceClick)));
    }

    @Override
    public void onInterstitialShown(@NonNull TmeAppCompatActivity activity,
                                    @NonNull String location,
                                    @NonNull String provider)
    {
        Localytics.tagEvent("TmeInterstitialShown", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location,
                "Provider", provider));
    }

    /**
     * Native events mirror the banner ones: errors and requests carry Activity and Location, while
     * loads and provider errors add Provider.
     */
    @Override
    public void onNativeError(@NonNull TmeAppCompatActivity activity,
                              @NonNull String location)
    {
        Localytics.tagEvent("TmeNativeError", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location));
    }

    @Override
    public void onNativeLoaded(@NonNull TmeAppCompatActivity activity,
                               @NonNull String location,
                               @NonNull String provider)
    {
        Localytics.tagEvent("TmeNativeLoaded", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location,
                "Provider", provider));
    }

    @Override
    public void onNativeProviderError(@NonNull TmeAppCompatActivity activity,
                                      @NonNull String location,
                                      @NonNull String provider)
    {
        Localytics.tagEvent("TmeNativeProviderError", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location,
                "Provider", provider));
    }

    @Override
    public void onNativeRequested(@NonNull TmeAppCompatActivity activity,
                                  @NonNull String location)
    {
        Localytics.tagEvent("TmeNativeRequested", makeParamsMap(
                "Activity", activity.getClass().getName(),
                "Location", location));
    }
}
