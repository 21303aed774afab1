package com.iu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings over the SharedPreferences file Config.getPrefName. Every value is stored as a
 * string: putInt and putBoolean write the value as text, and getInt/getBoolean parse the stored
 * text. Values written by other means are read as their text.
 */
public class SecurePreferences {

    SharedPreferences preferences;

    public SecurePreferences(Context context) {
        preferences = context.getSharedPreferences(Config.getPrefName, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        // apply writes to disk in the background, while reads in this process see the new value at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * Written by Settings (showHDVideos).
     */
    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        // getAll rather than getString, so a value stored under another type is returned as its
        // text instead of throwing ClassCastException.
        Object value = preferences.getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(String key, int def) {
        String value = getString(key);
        // Only an absent key gives the default. Stored text that is not an integer, "" included,
        // throws NumberFormatException.
        return value == null ? def : Integer.parseInt(value);
    }

    public boolean getBoolean(String key, boolean def) {
        String value = getString(key);
        // Any text but "true", in any case, reads as false, not as the default.
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public void removeValue(String key) {
        preferences.edit().remove(key).apply();
    }
}
