/*
 * Reads and writes key-value settings in a named preferences file, reopening it on every call
 * through initSharedPreferences. On API 23 and up the store is EncryptedSharedPreferences with a
 * master key from MasterKeys; below that it is a plain private file. A null name selects
 * DEFAULT_NAME. Opening failures are printed and become null, so getters return their default
 * argument and writers change nothing.
 */
package com.zennevio.jsfountain.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

public class SharedPreferencesUtil {

    public static final String DEFAULT_NAME = "jsfountain_shared_preferences";

    /**
     * Removes every key; apply() writes in the background.
     */
    public static void clear(Context context, String name) {
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor == null) return;
        editor.clear();
        editor.apply();
    }

    /**
     * Also returns false when the file could not be opened, which looks the same as an absent key.
     */
    public static boolean contains(Context context, String name, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, name);
        if (sharedPreferences == null) return false;
        return sharedPreferences.contains(key);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultBoolean) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, name);
        if (sharedPreferences == null) return defaultBoolean;
        return sharedPreferences.getBoolean(key, defaultBoolean);
    }

    /**
     * Null when the file could not be opened; every writer checks for this before editing.
     */
    private static SharedPreferences.Editor getEditor(Context context, String name) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, name);
        if (sharedPreferences != null) return sharedPreferences.edit();
        return null;
    }

    public static float getFloat(Context context, String name, String key, float defaultFloat) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, name);
        if (sharedPreferences == null) return defaultFloat;
        return sharedPreferences.getFloat(key, defaultFloat);
    }

    public static int getInt(Context context, String name, String key, int defaultInt) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, name);
        if (sharedPreferences == null) return defaultInt;
        return sharedPreferences.getInt(key, defaultInt);
    }

    public static long getLong(Context context, String name, String key, long defaultLong) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, name);
        if (sharedPreferences == null) return defaultLong;
        return sharedPreferences.getLong(key, defaultLong);
    }

    /**
     * Returns null, not an empty map, when the file could not be opened.
     */
    public static Map<String, ?> getMap(Context context, String name) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, name);
        if (sharedPreferences == null) return null;
        return sharedPreferences.getAll();
    }

    /**
     * Only the two checked opening failures are caught; runtime exceptions from opening still
     * propagate.
     */
    private static SharedPreferences getSharedPreferences(Context context, String name) {
        try {
            return initSharedPreferences(context, name);
        } catch (GeneralSecurityException | IOException e) {e.printStackTrace();}
        return null;
    }

    public static String getString(Context context, String name, String key, String defaultString) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, name);
        if (sharedPreferences == null) return defaultString;
        return sharedPreferences.getString(key, defaultString);
    }

    private static SharedPreferences initSharedPreferences(Context context, String name)
            throws GeneralSecurityException, IOException {
        if (name == null) name = DEFAULT_NAME;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Keys use AES256-SIV, which is deterministic, so lookup by key still works; values
            // use AES256-GCM.
            return EncryptedSharedPreferences.create(name, MasterKeys.getOrCreate(
                    MasterKeys.AES256_GCM_SPEC), context, EncryptedSharedPreferences.
                            PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } else return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to the asynchronous apply() write.
     */
    public static void put(Context context, String name, String key, Object value) {
        put(context, name, key, value, true);
    }

    /**
     * Writes the value with apply() when async is true, otherwise with commit().
     */
    public static void put(Context context, String name, String key, Object value, boolean async) {
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor == null) return;
        // Any other type is stored as its toString() text and must be read back with getString: a
        // Double 1.5 is stored as "1.5". value must not be null, because it reaches
        // value.toString().
        if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else editor.putString(key, value.toString());
        // commit() blocks the caller until the write finishes, and its success result is discarded
        // here.
        if (async) editor.apply();
        else editor.commit();
    }

    /**
     * Removes one key asynchronously; a missing key leaves the file unchanged.
     */
    public static void remove(Context context, String name, String key) {
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor == null) return;
        editor.remove(key);
        editor.apply();
    }
}
