package com.ms.screencast;

import android.content.SharedPreferences;

import com.android.vending.licensing.e;

/**
 * Preferences whose values are stored obfuscated, each under its own key.
 */
public class LicenseStore {

    private final SharedPreferences prefs;
    private final e obfuscator;
    private SharedPreferences.Editor editor;

    public LicenseStore(SharedPreferences prefs, e obfuscator) {
        this.prefs = prefs;
        this.obfuscator = obfuscator;
    }

    /**
     * The same as getString.
     */
    public String getValue(String key, String def) {
        return getString(key, def);
    }

    /**
     * Returns def when the key is missing or its value cannot be read back.
     */
    public String getString(String key, String def) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return def;
        }
        String value = obfuscator.b(stored, key);
        return value == null ? def : value;
    }

    public void putString(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString(key, obfuscator.a(value, key));
    }

    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
