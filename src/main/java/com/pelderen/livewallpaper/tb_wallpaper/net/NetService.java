package com.pelderen.livewallpaper.tb_wallpaper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit clients of the app's back ends; each back end's address is a resource string.
 */
public class NetService {

    /**
     * There is a single back end; getBaseUrlId maps each type to the resource string holding its
     * address.
     */
    public enum ApiType {
        HARVESTER
    }

    public interface RestApi {
        /**
         * Reports one install's download: country, language, theme, count, screen size
         * ("heightxwidth") and advertising id (may be null, then left out).
         */
        @GET("realtime-downloads")
        Call<Void> getRealTimeDownloads(@Query("country") String country,
                                        @Query("language") String language,
                                        @Query("theme_id") int themeId,
                                        @Query("count") int count,
                                        @Query("screen_size") String screenSize,
                                        @Query("advertising_id") String advertisingId);
    }

    /**
     * Results are delivered on the main thread.
     */
    public static RestApi getRestApi(ApiType type, Context context) {
        // Retrofit callbacks run through this handler, which puts them on the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Retrofit requires the base address to end in "/" so relative paths such as
        // realtime-downloads resolve under it.
        return new Retrofit.Builder()
                .baseUrl(context.getString(getBaseUrlId(type)))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(RestApi.class);
    }

    private static int getBaseUrlId(ApiType type) {
        switch (type) {
            case HARVESTER:
            // Any other type falls back to the harvester address.
            default:
                return R.string.harvester_url;
        }
    }
}
