package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelderen.livewallpaper.Native;

/**
 * Preview of the native renderer. Under this host no GL surface can render, so the view is a
 * plain face: it creates a renderer under itself as referrer and hands it its preview flags.
 * Utils.destroyRendererByReferrer releases the renderer; later flag changes are then kept here
 * only.
 */
public class GLPreview extends View {
    private boolean mFakeTouch = false;
    private boolean mWaterTouch = false;
    private boolean mRandomDrops = false;
    private boolean mTouchEnabled = true;

    public GLPreview(Context context) {
        this(context, null);
    }

    public GLPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The renderer exists before the first sendFlags, so the default flags reach it.
        Native.createRenderer(this);
        sendFlags();
    }

    /** Simulated touches drawn in the preview. */
    public void setFakeTouch(boolean enabled) {
        mFakeTouch = enabled;
        sendFlags();
    }

    public void previewWaterTouch(boolean enabled) {
        mWaterTouch = enabled;
        sendFlags();
    }

    public void previewRandomWaterDrops(boolean enabled) {
        mRandomDrops = enabled;
        sendFlags();
    }

    /** Whether real touches on the preview reach the renderer. */
    public void enableTouch(boolean enabled) {
        mTouchEnabled = enabled;
        sendFlags();
    }

    private void sendFlags() {
        // Every setter sends all four flags together, so no flag is left stale by a change to
        // another.
        if (Native.getRenderer(this) != null) {
            Native.setPreviewFlags(this, mFakeTouch, mWaterTouch, mRandomDrops, mTouchEnabled);
        }
    }
}
