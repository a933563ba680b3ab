package com.zenratra.sdk.dataacqu.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenratra.sdk.dataacqu.SystemProps;
import com.zenratra.sdk.dataacqu.utils.HttpUtil;
import com.zenratra.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads what an older SDK left in its "easpro_data" database (tables event and user, each with
 * __id and __data columns) so that DataHandle can upload it.
 */
public class DBV3Adapter {

    private static final String DATABASE_NAME = "easpro_data";
    private static DBV3Adapter instance;
    private final Context mContext;

    private DBV3Adapter(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DBV3Adapter getInstance(Context context) {
        if (instance == null) {
            instance = new DBV3Adapter(context);
        }
        return instance;
    }

    /**
     * Takes up to SystemProps.limit rows of each table out of the old database and returns them
     * encoded like DBAdapter.getEventDatas, or null when none are left.
     */
    public synchronized String getEventDatas() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            JSONArray userArray = takeRows(db, DBAdapter.USER);
            JSONArray eventArray = takeRows(db, DBAdapter.EVENT);
            if (userArray.length() == 0 && eventArray.length() == 0) {
                return null;
            }
            JSONObject jo = new JSONObject();
            jo.put("u", userArray);
            jo.put("e", eventArray);
            return HttpUtil.encodeData(jo.toString());
        } catch (Exception e) {
            LogUtils.e("v3 read error:" + e.getMessage());
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private JSONArray takeRows(SQLiteDatabase db, String table) throws Exception {
        JSONArray arr = new JSONArray();
        String lastId = null;
        try (Cursor c = db.rawQuery("SELECT __id, __data FROM " + table + " ORDER BY __id ASC LIMIT ?", new String[]{String.valueOf(SystemProps.limit)})) {
            while (c.moveToNext()) {
                lastId = c.getString(0);
                arr.put(new JSONObject(c.getString(1)));
            }
        }
        if (lastId != null) {
            db.delete(table, "__id <= ?", new String[]{lastId});
        }
        return arr;
    }
}
