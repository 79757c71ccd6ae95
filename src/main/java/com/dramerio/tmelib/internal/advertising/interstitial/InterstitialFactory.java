/*
 * Builds an InterstitialManager from the remote settings snapshot and registers one ad for each
 * configured provider entry whose name matches one of the provider keys below. It returns null
 * when advertising is disabled or the snapshot has no interstitial provider list. Every provider
 * except the supersonic one is added synchronously, and then the manager is resumed. The
 * supersonic ad is added later, once its advertising id has been fetched in the background, and
 * the manager is resumed again then so the late ad is unpaused and its state restored.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.settings.RemoteSettings;
import com.dramerio.tmelib.internal.settings.SettingsManager;

public class InterstitialFactory
{
    /**
     * Global switch read by all the interstitial classes to turn on their Log.d output.
     */
    public static boolean debug = false;

    public static InterstitialManager create(final TmeAppCompatActivity activity, RemoteSettings remote, InterstitialListener callbacks, TmeAdvertisingEventsListener eventsListener)
    {
        InterstitialManager manager = null;

        if (AdvertisingManager.getInstance().isEnabled())
        {
            SettingsManager settingsManager = SettingsManager.getInstance();
            RemoteSettings.SettingsSnapshot config = settingsManager.getSettings(activity, remote);

            if ((config != null) && (config.interstitials != null) && (config.interstitials.providers != null))
            {
                // The manager reads the settings again in its constructor to build its priority
                // table; the background task uses this same instance through finalManager.
                manager = new InterstitialManager(callbacks, activity, remote, eventsListener);
                final InterstitialManager finalManager = manager;

                for (RemoteSettings.ProviderSetting p : config.interstitials.providers)
                {
                    // Entries with any other name add no ad.
                    switch (p.name)
                    {
                        case "supersonic":
                        {
                            // The advertising id has to be fetched off the main thread before this provider can be added
                            new AsyncTask<Void, Void, Void>()
                            {
                                String advertisingId = null;


                                @Override
                                protected Void doInBackground(Void... voids)
                                {
                                    try
                                    {
                                        AdvertisingIdClient.Info ids = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                                        // If the lookup throws, the stack trace is printed and
                                        // advertisingId stays null; the ad is still added, with a
                                        // null id.
                                        advertisingId = ids.getId();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result)
                                {
                                    super.onPostExecute(result);
                                    // onPostExecute runs on the main thread after create has
                                    // already returned the manager, so this ad joins the list late
                                    // and is resumed by the second resume call.
                                    finalManager.loadDirect(p.unitId, advertisingId);
                                    finalManager.resume(callbacks, activity);
                                }
                            }.execute();
                            break;
                        }

                        case "t-me":
                        {
                            manager.loadTme(p.unitId);
                            break;
                        }
                        case "facebook":
                        {
                            manager.loadFacebook(p.unitId);
                            break;
                        }
                        case "facebook-cpm":
                        {
                            manager.loadFacebookCpm(p.unitId);
                            break;
                        }
                        // This key calls loadAdmob, which builds the ad with
                        // AdmobInterstitial.createCpm.
                        case "admob-cpm":
                        {
                            manager.loadAdmob(p.unitId);
                            break;
                        }
                        // This key calls loadAdmobCpm, which builds the ad with
                        // AdmobInterstitial.create.
                        case "admob":
                        {
                            manager.loadAdmobCpm(p.unitId);
                            break;
                        }
                    }
                }

                // Unpauses the ads added above and replays any state they recorded.
                manager.resume(callbacks, activity);
            }
        }
        return manager;
    }
}
