package com.zenratra.sdk.dataacqu.utils;

import android.content.Context;

import com.zenratra.sdk.dataacqu.data.DBAdapter;
import com.zenratra.utils.LogUtils;

import org.json.JSONObject;

/**
 * The database cache: a JSON map kept in row 1 of DBAdapter's data table, so values such as the
 * device id survive a cleared file cache.
 */
public class DBCachUtil {

    private static DBAdapter dbAdapter;
    private static JSONObject cach = new JSONObject();

    public static synchronized void initDbCach(Context context) {
        dbAdapter = DBAdapter.getInstance(context);
        try {
            String json = dbAdapter.readJson(1);
            cach = StringUtil.isBlank(json) ? new JSONObject() : new JSONObject(json);
        } catch (Exception e) {
            LogUtils.e("initDbCach error:" + e.getMessage());
        }
    }

    public static synchronized String getDbCach(String key) {
        return cach.has(key) ? cach.optString(key) : null;
    }

    public static synchronized void putDbCach(String key, String value) {
        try {
            cach.put(key, value);
            if (dbAdapter != null) {
                dbAdapter.saveJson(1, cach.toString());
            }
        } catch (Exception e) {
            LogUtils.e("putDbCach error:" + e.getMessage());
        }
    }
}
