/*
 * Exposes named SharedPrefsStore files through the ContentProvider call() interface, so reads and
 * writes from any process are served inside the provider's own process. The static helpers pack
 * the value or default into a Bundle, add the store name, and send the method name and key through
 * the ContentResolver to an authority derived from the package name. The overridden call() opens a
 * SharedPrefsStore for that name on each request and dispatches on the method string. Getters
 * answer under "value", falling back to the caller's default; putters and removeKeys answer with
 * an empty Bundle.
 */
package com.sydeto.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.sydeto.prefs.SharedPrefsStore;

import java.util.ArrayList;
import java.util.List;

public class ConfigProvider extends ContentProvider {
    private static final String METHOD_GET_BOOLEAN = "getBoolean";
    private static final String METHOD_GET_FLOAT = "getFloat";
    private static final String METHOD_GET_INT = "getInt";
    private static final String METHOD_GET_LONG = "getLong";
    private static final String METHOD_GET_STRING = "getString";
    private static final String METHOD_PUT_BOOLEAN = "putBoolean";
    private static final String METHOD_PUT_FLOAT = "putFloat";
    private static final String METHOD_PUT_INT = "putInt";
    private static final String METHOD_PUT_LONG = "putLong";
    private static final String METHOD_PUT_STRING = "putString";
    private static final String METHOD_REMOVE_KEYS = "removeKeys";
    /**
     * Extras keys shared by both sides: the target store name, the single value or default, and
     * the key list for removeKeys.
     */
    private static final String EXTRA_STORE = "store";
    private static final String EXTRA_VALUE = "value";
    private static final String EXTRA_KEYS = "keys";

    public static boolean getBoolean(String key, boolean def, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, def);
        // The default travels with the request and is reused locally, so a null reply (turned into
        // an empty Bundle) still yields def.
        return call(context, METHOD_GET_BOOLEAN, key, storeName, extras).getBoolean(EXTRA_VALUE, def);
    }

    public static float getFloat(String key, float def, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putFloat(EXTRA_VALUE, def);
        return call(context, METHOD_GET_FLOAT, key, storeName, extras).getFloat(EXTRA_VALUE, def);
    }

    public static int getInt(String key, int def, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_VALUE, def);
        return call(context, METHOD_GET_INT, key, storeName, extras).getInt(EXTRA_VALUE, def);
    }

    public static long getLong(String key, long def, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_VALUE, def);
        return call(context, METHOD_GET_LONG, key, storeName, extras).getLong(EXTRA_VALUE, def);
    }

    public static String getString(String key, String def, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_VALUE, def);
        return call(context, METHOD_GET_STRING, key, storeName, extras).getString(EXTRA_VALUE, def);
    }

    public static void putBoolean(String key, boolean value, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, value);
        call(context, METHOD_PUT_BOOLEAN, key, storeName, extras);
    }

    public static void putFloat(String key, float value, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putFloat(EXTRA_VALUE, value);
        call(context, METHOD_PUT_FLOAT, key, storeName, extras);
    }

    public static void putInt(String key, int value, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_VALUE, value);
        call(context, METHOD_PUT_INT, key, storeName, extras);
    }

    public static void putLong(String key, long value, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_VALUE, value);
        call(context, METHOD_PUT_LONG, key, storeName, extras);
    }

    public static void putString(String key, String value, String storeName, Context context) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_VALUE, value);
        call(context, METHOD_PUT_STRING, key, storeName, extras);
    }

    public static void removeKeys(List<String> keys, String storeName, Context context) {
        Bundle extras = new Bundle();
        // Copied into an ArrayList because Bundle stores string lists only as ArrayList; the key
        // argument is null since the keys travel in extras.
        extras.putStringArrayList(EXTRA_KEYS, new ArrayList<String>(keys));
        call(context, METHOD_REMOVE_KEYS, null, storeName, extras);
    }

    private static Bundle call(Context context, String method, String key, String storeName, Bundle extras) {
        // This adds to the caller's extras, but each public helper builds a fresh Bundle, so
        // nothing the caller keeps is touched.
        extras.putString(EXTRA_STORE, storeName);
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".config");
        Bundle result = context.getContentResolver().call(uri, method, key, extras);
        // A null reply from the resolver becomes an empty Bundle, so callers read with their
        // defaults and need no null checks.
        return result != null ? result : new Bundle();
    }

    @Override
    public Bundle call(String method, String key, Bundle extras) {
        // A new SharedPrefsStore is opened per call from the store name in extras; no state is
        // kept between calls.
        SharedPrefsStore store = new SharedPrefsStore(extras.getString(EXTRA_STORE), getContext());
        Bundle result = new Bundle();
        if (METHOD_GET_BOOLEAN.equals(method)) {
            // The fallback is the default the caller sent; Bundle.getBoolean gives false if it was
            // absent.
            result.putBoolean(EXTRA_VALUE, store.getBoolean(key, extras.getBoolean(EXTRA_VALUE)));
        } else if (METHOD_GET_FLOAT.equals(method)) {
            result.putFloat(EXTRA_VALUE, store.getFloat(key, extras.getFloat(EXTRA_VALUE)));
        } else if (METHOD_GET_INT.equals(method)) {
            result.putInt(EXTRA_VALUE, store.getInt(key, extras.getInt(EXTRA_VALUE)));
        } else if (METHOD_GET_LONG.equals(method)) {
            result.putLong(EXTRA_VALUE, store.getLong(key, extras.getLong(EXTRA_VALUE)));
        } else if (METHOD_GET_STRING.equals(method)) {
            result.putString(EXTRA_VALUE, store.getString(key, extras.getString(EXTRA_VALUE)));
        } else if (METHOD_PUT_BOOLEAN.equals(method)) {
            store.putBoolean(key, extras.getBoolean(EXTRA_VALUE));
        } else if (METHOD_PUT_FLOAT.equals(method)) {
            store.putFloat(key, extras.getFloat(EXTRA_VALUE));
        } else if (METHOD_PUT_INT.equals(method)) {
            store.putInt(key, extras.getInt(EXTRA_VALUE));
        } else if (METHOD_PUT_LONG.equals(method)) {
            store.putLong(key, extras.getLong(EXTRA_VALUE));
        } else if (METHOD_PUT_STRING.equals(method)) {
            store.putString(key, extras.getString(EXTRA_VALUE));
        } else if (METHOD_REMOVE_KEYS.equals(method)) {
            store.removeKeys(extras.getStringArrayList(EXTRA_KEYS));
        } else {
            // An unknown method name throws IllegalArgumentException instead of returning an empty
            // Bundle.
            throw new IllegalArgumentException("Unknown method " + method);
        }
        // The put and remove branches leave this Bundle empty.
        return result;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, since stores are opened per call.
        return true;
    }

    /**
     * The table operations do nothing: query, getType and insert return null, delete and update
     * return 0, and only call() serves data.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
