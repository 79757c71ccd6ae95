/*
 * Holds, in final fields, a picked item's thumbnail URI, display name, serializable payload and an
 * autoApply flag.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.net.Uri;

import java.io.Serializable;

public class ItemSelectedEvent
{
    public final Uri thumbnailUri;
    public final String name;
    public final Serializable data;
    public final boolean autoApply;

    /**
     * The three-argument form sets autoApply to true; use the four-argument form to pass false.
     */
    public ItemSelectedEvent(Uri thumbnailUri, String name, Serializable data)
    {
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.data = data;
        this.autoApply = true;
    }

    public ItemSelectedEvent(Uri thumbnailUri, String name, Serializable data, boolean autoApply)
    {
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.data = data;
        this.autoApply = autoApply;
    }
}
