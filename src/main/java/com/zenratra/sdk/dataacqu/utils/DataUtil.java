/*
 * Wraps one SharedPreferences file in a single Cache. init creates the Cache once and getCache
 * returns it, so getCache returns null until init has run. Every write goes through commit, which
 * writes to disk synchronously, so a value is stored before the put call returns.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's file cache: a SharedPreferences store shared by every app id.
 */
public class DataUtil {

    private static Cache cache;

    /**
     * Being synchronized and checking for null means repeated or concurrent init calls keep the
     * first Cache. The application context is used so the cache never holds on to an Activity.
     */
    public static synchronized void init(Context context) {
        if (cache == null) {
            cache = new Cache(context.getApplicationContext().getSharedPreferences("yf_data_cache", Context.MODE_PRIVATE));
        }
    }

    public static Cache getCache() {
        return cache;
    }

    /**
     * Adds n to the int under key and returns the new value.
     */
    public static synchronized int incr(String key, int n) {
        // This read-add-write runs under the DataUtil class lock, so it is atomic only against
        // other incr calls, not against direct putInt calls. A missing key counts as 0, so a first
        // incr("k", 1) returns 1. Int overflow wraps around.
        int value = cache.getInt(key, 0) + n;
        cache.putInt(key, value);
        return value;
    }

    public static class Cache {
        private final SharedPreferences sp;

        Cache(SharedPreferences sp) {
            this.sp = sp;
        }

        /**
         * Same as putString. A null value is passed to SharedPreferences as is.
         */
        public void put(String key, String value) {
            putString(key, value);
        }

        public void putString(String key, String value) {
            sp.edit().putString(key, value).commit();
        }

        public String getString(String key) {
            // Returns null when the key is absent, which callers such as ImplHandle treat as "no
            // value".
            return sp.getString(key, null);
        }

        public void putInt(String key, int value) {
            sp.edit().putInt(key, value).commit();
        }

        /**
         * An absent key reads as 0, the same as a stored 0.
         */
        public int getInt(String key) {
            return getInt(key, 0);
        }

        public int getInt(String key, int defValue) {
            return sp.getInt(key, defValue);
        }

        public void putLong(String key, long value) {
            sp.edit().putLong(key, value).commit();
        }

        public long getLong(String key, long defValue) {
            return sp.getLong(key, defValue);
        }

        public void putBoolean(String key, boolean value) {
            sp.edit().putBoolean(key, value).commit();
        }

        public boolean getBoolean(String key) {
            return sp.getBoolean(key, false);
        }

        public void remove(String key) {
            sp.edit().remove(key).commit();
        }
    }
}
