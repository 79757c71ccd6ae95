/*
 * A customize page built on the shared thumbnail strip that also receives loader state changes;
 * its Listener lets a host be asked to show more auto particles or be told whether one is loading.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

public class CustomizeAutoParticle extends CustomizeFragment implements CallbackStateLoader.OnStateChangeListener {

    public interface Listener {
        void onShowMoreAutoParticles(CustomizeAutoParticle instance);
        void onAutoParticleLoading(boolean is_loading);
    }
    private Listener mListener;

    @Override
    protected void customizeElement(int index) {

    }

    @Override
    public void onLoaderStateChanged(CallbackStateLoader.LoaderState previous, CallbackStateLoader.LoaderState current) {

    }
}
