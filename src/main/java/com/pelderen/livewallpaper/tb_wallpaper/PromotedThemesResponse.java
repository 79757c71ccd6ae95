package com.pelderen.livewallpaper.tb_wallpaper;

import java.io.Serializable;
import java.util.List;

/**
 * One promoted theme from the settings' "promoted-themes" list (Gson reads the fields by name).
 */
public class PromotedThemesResponse implements Serializable {
    /**
     * Gson matches these names to the JSON keys. A renamed field stays null without any error.
     */
    public String theme_name;
    public String package_name;
    public String theme_icon;
    public String preview_image;
    public List<String> screenshots;
}
