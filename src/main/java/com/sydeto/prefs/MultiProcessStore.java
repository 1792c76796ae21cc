/*
 * KeyValueStore that picks a backend on each call. In the process that NetworkUtil reports as
 * main, it uses a SharedPrefsStore directly. In any other process, it passes the same key, value
 * or fallback, plus the store name, to ConfigProvider's static methods. The SharedPrefsStore is
 * created in every process, because getStoreName reads the name from it. removeKeys follows the
 * same split but is not part of the interface.
 */
package com.sydeto.prefs;

import android.content.Context;

import com.sydeto.provider.ConfigProvider;
import com.sydeto.util.NetworkUtil;

import java.util.List;

public class MultiProcessStore implements KeyValueStore {

    /**
     * Opens the named preferences in this process; its name is also the one handed to
     * ConfigProvider.
     */
    private SharedPrefsStore store = null;
    private Context context = null;

    /**
     * The context is kept so each call can resolve its application context for the process check.
     */
    public MultiProcessStore(String name, Context context) {
        this.context = context;
        this.store = new SharedPrefsStore(name, context);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        // The process check is evaluated on every read and write. On the non-main path, def goes
        // to ConfigProvider together with the store name.
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            return this.store.getBoolean(key, def);
        } else {
            return ConfigProvider.getBoolean(key, def, getStoreName(),
                    context);
        }
    }

    @Override
    public String getStoreName() {
        return this.store.getStoreName();
    }

    @Override
    public float getFloat(String key, float def) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            return this.store.getFloat(key, def);
        } else {
            return ConfigProvider.getFloat(key, def, getStoreName(),
                    context);
        }
    }

    @Override
    public int getInt(String key, int def) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            return this.store.getInt(key, def);
        } else {
            return ConfigProvider.getInt(key, def, getStoreName(),
                    context);
        }
    }

    @Override
    public long getLong(String key, long def) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            return this.store.getLong(key, def);
        } else {
            return ConfigProvider.getLong(key, def, getStoreName(),
                    context);
        }
    }

    @Override
    public String getString(String key, String def) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            return this.store.getString(key, def);
        } else {
            return ConfigProvider.getString(key, def, getStoreName(),
                    context);
        }
    }

    /**
     * In the main process, all keys are removed through a single editor in SharedPrefsStore.
     */
    public void removeKeys(List<String> keys) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            this.store.removeKeys(keys);
        } else {
            ConfigProvider.removeKeys(keys, getStoreName(), context);
        }
    }

    /**
     * Writes split the same way as reads: main-process writes end in apply, while other processes
     * hand the value to ConfigProvider.
     */
    @Override
    public void putBoolean(String key, boolean val) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            this.store.putBoolean(key, val);
        } else {
            ConfigProvider.putBoolean(key, val, getStoreName(),
                    context);
        }
    }

    @Override
    public void putFloat(String key, float val) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            this.store.putFloat(key, val);
        } else {
            ConfigProvider.putFloat(key, val, getStoreName(),
                    context);
        }
    }

    @Override
    public void putInt(String key, int val) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            this.store.putInt(key, val);
        } else {
            ConfigProvider.putInt(key, val, getStoreName(),
                    context);
        }
    }

    @Override
    public void putLong(String key, long val) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            this.store.putLong(key, val);
        } else {
            ConfigProvider.putLong(key, val, getStoreName(),
                    context);
        }
    }

    /**
     * The string value goes to whichever backend the process check selects, just as for the other
     * types.
     */
    @Override
    public void putString(String key, String val) {
        if (NetworkUtil.isMainProcess(context.getApplicationContext())) {
            this.store.putString(key, val);
        } else {
            ConfigProvider.putString(key, val, getStoreName(),
                    context);
        }
    }
}
