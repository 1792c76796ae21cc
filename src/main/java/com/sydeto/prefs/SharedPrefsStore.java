/*
 * KeyValueStore over one private-mode SharedPreferences file chosen by name at construction.
 * Getters read the file directly and return def for absent keys. Every write, including batch
 * removal, opens a fresh editor and finishes it with apply. apply updates the in-memory values at
 * once and writes to disk in the background.
 */
package com.sydeto.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.List;

public class SharedPrefsStore implements KeyValueStore {
    /**
     * Kept so wrappers such as MultiProcessStore can pass the same name on to ConfigProvider.
     */
    private String storeName = null;
    private SharedPreferences prefs = null;

    public SharedPrefsStore(String name, Context context) {
        open(name, context, Context.MODE_PRIVATE);
    }

    /**
     * Every write finishes here, so all of them commit asynchronously.
     */
    private void applyEditor(Editor editor) {
        editor.apply();
    }

    private void open(String name, Context c, int mode) {
        this.storeName = name;
        this.prefs = c.getSharedPreferences(name, mode);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return this.prefs.getBoolean(key, def);
    }

    @Override
    public String getStoreName() {
        return this.storeName;
    }

    @Override
    public float getFloat(String key, float def) {
        return this.prefs.getFloat(key, def);
    }

    /**
     * A key stored under a different type makes SharedPreferences throw ClassCastException instead
     * of returning def.
     */
    @Override
    public int getInt(String key, int def) {
        return this.prefs.getInt(key, def);
    }

    @Override
    public long getLong(String key, long def) {
        return this.prefs.getLong(key, def);
    }

    @Override
    public String getString(String key, String def) {
        return this.prefs.getString(key, def);
    }

    /**
     * All removals share one editor and are applied together; an empty list applies an empty edit.
     */
    public void removeKeys(List<String> keys) {
        Editor editor = this.prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        applyEditor(editor);
    }

    @Override
    public void putBoolean(String key, boolean val) {
        Editor editor = this.prefs.edit();
        editor.putBoolean(key, val);
        applyEditor(editor);
    }

    @Override
    public void putFloat(String key, float val) {
        Editor editor = this.prefs.edit();
        editor.putFloat(key, val);
        applyEditor(editor);
    }

    @Override
    public void putInt(String key, int val) {
        Editor editor = this.prefs.edit();
        editor.putInt(key, val);
        applyEditor(editor);
    }

    @Override
    public void putLong(String key, long val) {
        Editor editor = this.prefs.edit();
        editor.putLong(key, val);
        applyEditor(editor);
    }

    /**
     * Each put opens its own editor, so consecutive puts are applied one by one rather than as a
     * batch.
     */
    @Override
    public void putString(String key, String val) {
        Editor editor = this.prefs.edit();
        editor.putString(key, val);
        applyEditor(editor);
    }
}
