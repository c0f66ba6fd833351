/*
 * Stand-in for net.grandcentrix.tray's TrayPreferences (not served by any registry): a module of
 * preferences kept in the app's SharedPreferences of that module's name, every value stored as a
 * string as the library's items are, with listeners told of each change.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps values in this process's SharedPreferences only. The library stores them through its
 * content provider, so its values and change notices are shared between the app's processes, which
 * this stub does not do.
 */
public class TrayPreferences {

    private final SharedPreferences preferences;
    private final Map<OnTrayPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener> listeners = new HashMap<>();

    /**
     * The version is ignored. The library compares it with the stored version and calls onCreate,
     * onUpgrade or onDowngrade, none of which this stub defines or calls.
     */
    public TrayPreferences(Context context, String module, int version) {
        preferences = context.getApplicationContext().getSharedPreferences(module, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLong(String key, long defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public void registerOnTrayPreferenceChangeListener(final OnTrayPreferenceChangeListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener relay = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Each change reaches the listener as one TrayItem holding only the key and the
                // new value. The library's items also carry the module name and their creation and
                // update times.
                listener.onTrayPreferenceChanged(Collections.singletonList(new TrayItem(key, sharedPreferences.getString(key, null))));
            }
        };
        listeners.put(listener, relay);
        preferences.registerOnSharedPreferenceChangeListener(relay);
    }

    public void unregisterOnTrayPreferenceChangeListener(OnTrayPreferenceChangeListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener relay = listeners.remove(listener);
        if (relay != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(relay);
        }
    }
}
