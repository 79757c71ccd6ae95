package com.dramerio.tmelib;

/**
 * Base of the app's own settings: the app names its subclass in TmeLib.Config, and the "custom"
 * object of the settings document is read into it with Gson.
 */
public class TmeCustomSettings {
}
