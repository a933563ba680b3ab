/*
 * Keeps collected user-profile and event records as JSON text in SQLite and hands them out in
 * batches for upload. saveData inserts a row only while the two record tables together stay under
 * a configured row limit. getData reads the rows after the last id handed out, fills in missing or
 * stale fields, deletes what it read and saves the new last id both in static fields and in the
 * DataUtil cache, so reading also consumes. getEventDatas merges the user records, adds a batch of
 * events and encodes the result as one payload. A separate "data" table, seeded with row 1, backs
 * the saveJson/readJson string store, and cleanupEvents removes rows by creation time.
 */
package com.zenratra.sdk.dataacqu.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.AppProps;
import com.zenratra.sdk.dataacqu.SystemProps;
import com.zenratra.sdk.dataacqu.utils.DataUtil;
import com.zenratra.sdk.dataacqu.utils.HttpUtil;
import com.zenratra.sdk.dataacqu.utils.StringUtil;
import com.zenratra.sdk.dataacqu.utils.TimeUtils;
import com.zenratra.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * SQLite数据管理
 *
 */
public class DBAdapter {

    /** The database version. */
    private static final int DB_VERSION = 2;

    /** The database error value. */
    private static final int DB_UPDATE_ERROR = -1;

    /**
     * Table names, also used as the table argument of saveData, getData and cleanupEvents.
     */
    public final static String EVENT = "event";
    public final static String USER = "user";

    /**
     * Column holding the insert time from TimeUtils; cleanupEvents compares against it.
     */
    private static final String KEY_CREATED_AT = "creattime";
    private static final String DATABASE_NAME = "easpro_data_five";

    private static final String CREATE_USER_TABLE = "CREATE TABLE user (__id INTEGER PRIMARY KEY AUTOINCREMENT,creattime INTEGER NOT NULL, __data TEXT NOT NULL DEFAULT '')";

    private static final String CREATE_EVENT_TABLE = "CREATE TABLE event (__id INTEGER PRIMARY KEY AUTOINCREMENT,creattime INTEGER NOT NULL, __data TEXT NOT NULL DEFAULT '')";

    // 缓存表
    private static final String CREATE_CACH_TABLE = "create table data(id integer primary key,json text)";

    /**
     * Highest __id already returned from the event table; getData only reads rows above it. Static
     * and volatile, so every instance sees the same value, and it is restored from the cache in
     * the constructor.
     */
    private static volatile String even_lastId = null;

    /**
     * Same as even_lastId, for the user table.
     */
    private static volatile String user_lastId = null;

    private static DBAdapter instance = null;

    /**
     * Guards getData so two callers cannot read and delete the same range of rows at once.
     */
    private Object lock = new Object();

    /**
     * This class is used to create instances of {@link android.database.sqlite.SQLiteDatabase}
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Path of the database file; used for the existence check and for deleteDatabase.
         */
        private final File mDatabaseFile;
        /**
         * Row limit across both record tables; a nonzero test value takes precedence over the
         * normal one.
         */
        private final int mMinimumDatabaseLimit;

        public DatabaseHelper(final Context context, final String name) {
            super(context, name, null, DB_VERSION);
            mDatabaseFile = context.getDatabasePath(name);
            if (SystemProps.mMinimumDatabaseLimitTest == 0) {
                mMinimumDatabaseLimit = SystemProps.mMinimumDatabaseLimit;
            } else {
                mMinimumDatabaseLimit = SystemProps.mMinimumDatabaseLimitTest;
            }
        }

        /**
         * Closes the helper first so the file is not deleted under an open connection; the next
         * getReadableDatabase or getWritableDatabase call runs onCreate on a fresh file.
         */
        void deleteDatabase() {
            close();
            mDatabaseFile.delete();
        }

        /**
         * Checks to see if the used storage is below our predefined threshold for keeping information.
         *
         * @return true if we have not reached the limit, false if we have.
         */
        boolean belowMemThreshold() {
            // A missing file means no rows yet, so there is room; this also avoids opening (and
            // creating) the database just to count.
            if (!mDatabaseFile.exists()) {
                return true;
            }
            // Counts rows in both tables, each count giving 0 on error. With a limit of 10000,
            // 9999 rows still allow an insert and 10000 do not.
            int count = countEvenData() + countUserData();
            if (count < mMinimumDatabaseLimit) {
                return true;
            }
            return false;
        }

        /**
         * 获取EVENT行数
         */
        int countEvenData() {
            Cursor cursor = null;
            try {
                int total = 0;
                // Opening the database here may create it, which runs onCreate.
                cursor = getReadableDatabase().rawQuery("SELECT count(*) FROM " + EVENT, null);
                if (cursor.moveToNext()) {
                    // The column is looked up by its literal name "count(*)", which matches the
                    // expression in the query.
                    total = cursor.getInt(cursor.getColumnIndex("count(*)"));
                }
                return total;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Reached only after an exception, so an unreadable table counts as empty.
            return 0;
        }

        /**
         * 获取USER行数
         */
        int countUserData() {
            Cursor cursor = null;
            try {
                int total = 0;
                cursor = getReadableDatabase().rawQuery("SELECT count(*) FROM " + USER, null);
                if (cursor.moveToNext()) {
                    total = cursor.getInt(cursor.getColumnIndex("count(*)"));
                }
                return total;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Reached only after an exception, so an unreadable table counts as empty.
            return 0;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both record tables share one layout: an autoincrement __id, which getData uses as
            // its read position, the insert time, and the JSON text.
            db.execSQL(CREATE_USER_TABLE);
            db.execSQL(CREATE_EVENT_TABLE);

            db.execSQL(CREATE_CACH_TABLE);
            // Seeds row 1 of the cache table with an empty string, because saveJson only updates
            // existing rows; without this row, saveJson(1, ...) would change nothing.
            db.execSQL("insert into data values(?,?)", new String[]{"1", ""});
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

            // With DB_VERSION 2 this always holds; a version 1 file gains the cache table and its
            // seed row, and the user and event tables are kept as they are.
            if (newVersion == DB_VERSION) {
                LogUtils.d("DBCachUtil onCreate \u5f00\u59cb\u521b\u5efadata\u8868\u683c \u63d2\u5165\u4e00\u6761\u6570\u636e");
                db.execSQL(CREATE_CACH_TABLE);
                db.execSQL("insert into data values(?,?)", new String[]{"1", ""});
            }

        }
    }

    /**
     * Creates the adapter on first call and returns the same object afterwards; later context
     * arguments are ignored.
     */
    public static DBAdapter getInstance(Context context) {
        if (null == instance) {
            instance = new DBAdapter(context);
        }
        return instance;
    }

    private DatabaseHelper mDb;

    DBAdapter(Context context) {
        mDb = new DatabaseHelper(context, DATABASE_NAME);
        // Restores the read positions saved by getData, so rows handed out before a process
        // restart are not read again; the checks keep a value already set by another instance.
        if (null == even_lastId) {
            even_lastId = DataUtil.getCache().getString("yifan_even_lastId");
        }

        if (null == user_lastId) {
            user_lastId = DataUtil.getCache().getString("yifan_user_lastId");
        }
    }

    private boolean belowMemThreshold() {
        return mDb.belowMemThreshold();
    }

    /**
     * Plain UPDATE: if no row has this id, nothing is written and no error is raised.
     */
    public void saveJson(int id, String json) {
        SQLiteDatabase db = mDb.getWritableDatabase();

        db.execSQL("update data set json=? where id=?", new String[]{json, id + ""});
    }

    /**
     * Returns null when no row has the id; the seeded row 1 returns an empty string until saveJson
     * writes to it.
     */
    public String readJson(int id) {

        SQLiteDatabase db = mDb.getWritableDatabase();

        // 先查询 看看能不能查询出来
        Cursor cursor = db.rawQuery("select json from data where id = ?", new String[]{id + ""});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("json"));
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * 保存事件和用户数据
     *
     * @param table
     * @param data
     */
    public void saveData(String table, JSONObject data) {
        // At or above the row limit the new record is not stored and the method returns quietly.
        if (!belowMemThreshold()) {
            LogUtils.d("The data has reached the limit, oldest data will be deleted");
            return;
        }

        try {
            SQLiteDatabase db = mDb.getWritableDatabase();

            String eventData = data.toString();

            ContentValues cv = new ContentValues();

            cv.put("__data", eventData);

            // Stores the time from TimeUtils, which cleanupEvents later compares against.
            cv.put(KEY_CREATED_AT, TimeUtils.getInstance().getTime());// 插入时间
            // Errors from insert are not thrown by SQLiteDatabase.insert, which returns -1
            // instead, so this return value is the only sign of a failed insert here.
            db.insert(table, null, cv);

            LogUtils.d("save data:" + table + ":" + data);
        } catch (Exception e) {
            LogUtils.e("saveData error:" + e.getMessage());
        }
    }

    /**
     * 获取事件个数
     */
    public int getEventCount() {
        // Returns the total row count of the event table, ignoring the read position held in
        // even_lastId.
        Cursor c = null;
        int count = DB_UPDATE_ERROR;

        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            c = db.rawQuery("SELECT COUNT(*) FROM " + EVENT, null);
            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {
            LogUtils.e("getEventCount error:" + e.getMessage());
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }

            }
        }

        return count;
    }

    /**
     * 获取从本地库取出事件和用户的最新数据
     */
    public String getEventDatas() {
        // Order matters: both calls delete what they return, so each call of this method consumes
        // one user batch and up to SystemProps.limit events.
        JSONArray userArray = getUserDatas();
        JSONArray eventArray = getData(EVENT, SystemProps.limit);

        JSONObject jo = new JSONObject();
        // Returns null only when both lists are empty; if either has items, both keys are written,
        // an empty list as an empty array.
        if ((userArray == null || userArray.length() == 0) && (eventArray == null || eventArray.length() == 0)) {
            return null;
        }

        try {
            jo.putOpt("u", userArray);
            jo.putOpt("e", eventArray);
        } catch (JSONException ex) {
            LogUtils.e("put error:" + ex.getMessage());
        }
        String data = jo.toString();

        LogUtils.d("get data:" + data);

        // 编码，失败时返回原数据
        try {
            // On an encoding IOException the plain JSON string is returned instead, so callers may
            // receive either form.
            data = HttpUtil.encodeData(data);
        } catch (IOException ex) {
            LogUtils.e("encode error:" + ex.getMessage());
        }
        return data;

    }

    /**
     * 获取用户事件，同一 __appid+__data_type 的数据合并为一条
     */
    public JSONArray getUserDatas() {
        // Reads every pending user row, with no limit, so all of them are consumed by this call.
        JSONArray userArray = getData(USER, -1);
        // key 为 __appid+type
        Map<String, JSONObject> map = new HashMap<>();
        for (int i = 0; i < userArray.length(); i++) {
            JSONObject jo = userArray.optJSONObject(i);
            String appid = jo.optString("__appid");
            String type = jo.optString("__data_type");
            // Rows with the same app id and data type fold into one. For two user_set rows with
            // props {a:1} and then {a:2,b:3}, the result is the second row with props {a:2,b:3};
            // for user_setonce it would be {a:1,b:3}.
            String uniqueKey = appid + type;
            if (map.containsKey(uniqueKey)) {
                JSONObject joe = map.get(uniqueKey);
                jo = mergeUserData(type, joe, jo);
            }
            map.put(uniqueKey, jo);
        }
        // HashMap values come out in no defined order, so the output order need not follow row
        // ids.
        return new JSONArray(map.values());
    }

    /**
     * 按用户事件类型把旧数据的 props 合并到新数据中
     *
     * @param type
     * @param oldValue
     * @param newValue
     * @return
     */
    private JSONObject mergeUserData(String type, JSONObject oldValue, JSONObject newValue) {
        JSONObject propsOld = oldValue.optJSONObject("props");
        JSONObject propsNew = newValue.optJSONObject("props");
        if (propsOld == null) {
            propsOld = new JSONObject();
        }

        if (propsNew == null) {
            propsNew = new JSONObject();
        }

        // Only keys in the new props are visited; each is applied according to type.
        Iterator<String> iter = propsNew.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Object objValue = propsNew.opt(key);
            if ("user_setonce".equals(type)) {
                // Set-once keeps the first value seen, so a key already present in the old props
                // is not overwritten.
                if (!propsOld.has(key)) {
                    try {
                        propsOld.put(key, objValue);
                    } catch (JSONException ex) {
                    }
                }
            } else if ("user_set".equals(type)) {
                try {
                    propsOld.put(key, objValue);
                } catch (JSONException ex) {
                }
            } else if ("user_add".equals(type)) {
                // A non-numeric increment is ignored and the old value, if any, is kept.
                if (!isNumeric(objValue.toString())) {
                    continue;
                }

                try {
                    // A non-numeric old value is replaced by the new number.
                    if (propsOld.has(key) && isNumeric(String.valueOf(propsOld.get(key)))) {
                        // Both sides are normalized to ASCII digits before BigDecimal adds them.
                        // Old 3 and new "2.5" give "5.5", stored as a string, not a number.
                        String oldNumber = toNumberValue(String.valueOf(propsOld.get(key)));
                        String newNumber = toNumberValue(objValue.toString());
                        String v = addVal(oldNumber, newNumber);
                        propsOld.put(key, v);
                    } else {

                        if (isNumeric(objValue.toString())) {
                            propsOld.put(key, toNumberValue(objValue.toString()));
                        } else {
                            propsOld.put(key, objValue);
                        }
                    }
                } catch (JSONException ex) {
                }

            } else if ("user_append".equals(type)) {
                JSONArray aOld = null;
                try {
                    // Starts from an empty array so that a missing or non-array old value still
                    // yields an array. If the old value is an array, it is used and new items are
                    // appended to it directly.
                    aOld = new JSONArray();
                    aOld = propsOld.getJSONArray(key);
                } catch (JSONException ex) {
                }

                try {
                    // If the new value is not an array, getJSONArray throws and aOld is stored
                    // unchanged. Old [1,2] with new [2,3] gives [1,2,2,3], keeping duplicates.
                    JSONArray aNew = propsNew.getJSONArray(key);
                    for (int i = 0; i < aNew.length(); i++) {
                        aOld.put(aNew.get(i));
                    }
                } catch (JSONException ex) {
                }

                try {
                    propsOld.put(key, aOld);
                } catch (JSONException ex) {
                }
            } else if ("user_uniq_append".equals(type)) {
                try {
                    // A missing old value counts as an empty array. If either side is not an
                    // array, getJSONArray throws and the old value stays unchanged.
                    JSONArray aOld = propsOld.has(key) ? propsOld.getJSONArray(key) : new JSONArray();
                    JSONArray aNew = propsNew.getJSONArray(key);
                    // Old [1,2] with new [2,3] yields the three values 1, 2 and 3, but in HashSet
                    // order.
                    JSONArray mergeArr = mergeJSONArray(aOld, aNew);

                    propsOld.put(key, mergeArr);
                } catch (JSONException ex) {
                }
            } else if ("user_unset".equals(type)) {
                // A key is copied only when the old props lack it, so existing old values stay.
                if (!propsOld.has(key)) {
                    try {
                        propsOld.put(key, objValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // The merged old props replace the new record's props; all other fields come from the
            // newer record.
            newValue.put("props", propsOld);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newValue;
    }

    /**
     * 合并两个 JsonArray
     *
     * @param arr1
     * @param arr2
     * @return
     */
    public JSONArray mergeJSONArray(JSONArray arr1, JSONArray arr2) {
        // Duplicates are removed by equals/hashCode of the element objects; for example, an
        // Integer 1 and a Long 1 stay distinct. The output order follows the set's iteration, not
        // the input order.
        Set set = new HashSet();
        JSONArray newArr = new JSONArray();
        for (int i = 0; i < arr1.length(); i++)
            try {
                set.add(arr1.get(i));
            } catch (JSONException e) {
            }
        for (int i = 0; i < arr2.length(); i++)
            try {
                set.add(arr2.get(i));
            } catch (JSONException e) {
            }
        for (Iterator iter = set.iterator(); iter.hasNext(); ) {
            newArr.put(iter.next());
        }
        return newArr;
    }


    /**
     * 相加数据
     *
     * @param pValue1 十进
     * @param pValue2 十进制
     * @return
     */
    private String addVala(String pValue1, String pValue2) {

        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern(".00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);


        float a = Float.valueOf(toNumberValue(pValue1)).floatValue();
        float b = Float.valueOf(pValue2).floatValue();
        String value = df.format(a + b);


        return value;
    }

    /**
     * Exact decimal addition with no rounding: "0.1" and "0.2" give "0.3". Both arguments must
     * already be plain numbers, or BigDecimal throws NumberFormatException, which mergeUserData
     * does not catch.
     */
    private String addVal(String value01, String value02) {
        BigDecimal b = new BigDecimal(value01);
        BigDecimal c = new BigDecimal(value02);
        return String.valueOf(b.add(c));
    }


    /**
     * 转字符串为数字
     *
     * @param value
     * @return
     */
    private String toNumberValuea(String value) {
        try {
            DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
            df.applyPattern("0.00");
            return df.format(df.parse(value));
        } catch (Exception ex) {
            LogUtils.d("" + ex.getMessage());
        }
        return value;
    }

    // 阿拉伯-印度数字 (U+0660..U+0669) 转为 0-9
    private String toNumberValue(String value) {

        // Example: U+0661 U+0662 becomes "12". Any other character is copied unchanged, so "1.5"
        // stays "1.5".
        char c[] = value.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.length; i++) {
            int num = c[i];
            if (num > 1631 && num < 1642) {
                num = num - 1632;
                sb.append(num);
            } else {
                sb.append((char) num);
            }
        }
        return sb.toString();
    }


    /**
     * 判斷是否數字或數字字串
     **/

    private boolean isNumeric(String value) {
        // BigDecimal first rejects anything it cannot parse, such as text or surrounding spaces.
        // The regex then accepts only plain decimal notation of the parsed value, so "1.50" passes
        // while "1e3", printed as "1E+3", fails.
        Pattern isNumericString = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        String bigStr;
        try {
            bigStr = new BigDecimal(value).toString();
        } catch (Exception e) {
            return false;
        }
        Matcher isNum = isNumericString.matcher(bigStr);
        return isNum.matches();

    }
    
    /**
     * 获取上次取出之后的 N 条数据，并删除已取出的数据
     *
     * @param table
     * @param maxNum
     * @return
     */
    public JSONArray getData(String table, final int maxNum) {
        Cursor c = null;
        String last_id = null;
        JSONArray arr = new JSONArray();

        synchronized (lock) {
            try {

                SQLiteDatabase db = mDb.getReadableDatabase();
                // maxNum -1 means no LIMIT clause; any other value caps the batch size.
                String limitData = maxNum == -1 ? "" : " LIMIT " + maxNum;
                String sql;
                // Rows above the stored last id are read in ascending order; with no stored id,
                // reading starts at the first row.
                if (StringUtil.isNotBlank(even_lastId) && table.equals(EVENT)) {
                    sql = "SELECT * FROM " + table + " WHERE __id > " + even_lastId + " ORDER BY __id ASC " + limitData;
                } else if (StringUtil.isNotBlank(user_lastId) && table.equals(USER)) {
                    sql = "SELECT * FROM " + table + " WHERE __id > " + user_lastId + " ORDER BY __id ASC " + limitData;
                } else {
                    sql = "SELECT * FROM " + table + " ORDER BY __id ASC " + limitData;
                }
                c = db.rawQuery(sql, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        // The id of the last row read becomes the new read position and the upper
                        // bound for the delete below.
                        if (c.isLast()) {
                            last_id = c.getString(c.getColumnIndex("__id"));
                        }

                        JSONObject jo = null;
                        try {
                            // If __data cannot be parsed, jo stays null and the row is left out of
                            // the result, yet it is still deleted once a later row in the batch
                            // sets last_id.
                            jo = new JSONObject(c.getString(c.getColumnIndex("__data")));

                            String fid = jo.optString("__fid");
                            // optString turns a JSON null into the text "null", so both an absent
                            // and a null __fid get the main app's id.
                            if (StringUtil.isEmpty(fid) || fid.equals("null")) {
                                jo.put("__fid", AppProps.getInstance(SystemProps.getInstance().mainAppId).__fid);
                            }

                            try {
                                if (table.equals(USER)) {
                                    JSONObject jop = jo.optJSONObject("props");
                                    // A missing props object makes jop null; the resulting
                                    // exception is caught just below and the row is still
                                    // returned.
                                    if (jop.has("__reg")) {
                                        String reg = jop.getString("__reg");

                                        // An empty or null __reg is filled from SystemProps, or
                                        // set to JSON null when that value is blank.
                                        if (StringUtil.isEmpty(reg) || reg.equals("null")) {
                                            jop.put("__reg", StringUtil.isNotBlank(SystemProps.getInstance().__reg) ? SystemProps.getInstance().__reg : JSONObject.NULL);
                                            jo.put("props", jop);
                                        }
                                    } else {
                                        LogUtils.d("this is user not has geo");
                                    }

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                LogUtils.d("chanager geo is exection:" + ex.getLocalizedMessage());
                            }

                            // 事件状态是 1 且时间已校准时，按开机时长重新计算事件时间
                            if (1 == jo.optInt("__data_status") && TimeUtils.getInstance().isCalibrated) {
                                long cutElapsed = jo.optLong("elapsed_real_time");
                                long nowelapsed = SystemClock.elapsedRealtime();

                                // elapsed_real_time is the uptime stored with the record. Only a
                                // value between zero and the current uptime is used. For example,
                                // a record stored at uptime 5000 ms and read at 65000 ms gets a
                                // calibrated now minus 60000 ms, and its status becomes 3.
                                if (cutElapsed > 0 && cutElapsed < nowelapsed) {
                                    // 已经流逝的时间，毫秒
                                    long disElapsed = SystemClock.elapsedRealtime() - cutElapsed;
                                    // 当前的时间戳减去流逝的时间，毫秒
                                    long leftTime = TimeUtils.getInstance().getTime() - disElapsed;

                                    jo.put("__event_time", leftTime / 1000);// 事件發生時間 秒值
                                    jo.put("__event_ms", leftTime);// 事件發生時間 毫秒值
                                    jo.put("__data_status", 3);// 事件狀態 已經產生
                                }

                                // 首次启动时间为 0 的数据，补上应用的首次启动时间
                                if (jo.has("__first_start_time") && jo.optLong("__first_start_time") <= 0) {
                                    // A first start time of zero or less is replaced by the app's
                                    // value from AppProps; an absent key is left absent.
                                    jo.put("__first_start_time", AppProps.getInstance(jo.optString("__appid")).__first_start_time);
                                }

                                if (EVENT.equals(table)) {
                                    AppProps ap = AppProps.getInstance(jo.optString("__appid"));
                                    // Each event is given the app's active-day count as it is at
                                    // read time, not at capture time.
                                    jo.put("__activite_days", ap.__activite_days);
                                    LogUtils.e("TESTACTIV--\u5f53\u524d\u4fee\u6539\u4e86\u6d3b\u8dc3\u5929\u6570" + ap.__activite_days);
                                }
                            }

                            // The local uptime is removed from every parsed record, adjusted or
                            // not, so it is never sent.
                            jo.remove("elapsed_real_time");// 移除本地时间
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.e("parse json error:" + e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e("parse json error:" + e.getMessage());
                        }


                        if (jo != null) {
                            arr.put(jo);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e("getData Exception error:" + e.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Nothing is deleted when no row was read. Otherwise, rows up to last_id are deleted,
            // including rows whose JSON failed to parse.
            if (last_id != null) {
                try {
                    mDb.getWritableDatabase().delete(table, "__id <= " + last_id, null);
                } catch (SQLiteException e) {
                    LogUtils.e("cleanData error:" + e.getMessage());
                } catch (Exception e) {
                    LogUtils.e("cleanData error:" + e.getMessage());
                } finally {
                    // Done in finally, so the read position advances even if the delete failed,
                    // and those rows are not returned again.
                    if (table.equals(EVENT)) {
                        LogUtils.d("Even\u4e8b\u4ef6 \u6700\u540e\u4e00\u6761\u6570\u636e\u7684\u7f16\u53f7\uff1a" + last_id);
                        even_lastId = last_id;
                        // Persisted so the constructor can restore the position after a restart.
                        DataUtil.getCache().putString("yifan_even_lastId", last_id);
                    }

                    if (table.equals(USER)) {
                        LogUtils.d("USER\u4e8b\u4ef6 \u6700\u540e\u4e00\u6761\u6570\u636e\u7684\u7f16\u53f7\uff1a" + last_id);
                        user_lastId = last_id;
                        DataUtil.getCache().putString("yifan_user_lastId", last_id);
                    }
                }
            }

            return arr;
        }

    }

    /**
     * Deletes the rows of both tables whose creattime is at or before time. On an SQLite error the
     * whole database file is deleted, and the helper creates it again on the next open.
     */
    public void cleanupEvents(long time) {
        try {
            SQLiteDatabase deleteDb = mDb.getWritableDatabase();
            // For example, time 1000 removes rows stamped 1000 or earlier, in the same time units
            // that saveData stores.
            deleteDb.delete(EVENT, KEY_CREATED_AT + " <= " + time, null);
            deleteDb.delete(USER, KEY_CREATED_AT + " <= " + time, null);
        } catch (SQLiteException e) {
            LogUtils.e("Could not clean timed-out records. Re-initializing database." + e.getMessage());
            mDb.deleteDatabase();
            // The new tables number their rows from 1 again, so the stored last ids are dropped.
            even_lastId = null;
            user_lastId = null;
            DataUtil.getCache().remove("yifan_even_lastId");
            DataUtil.getCache().remove("yifan_user_lastId");
        }
    }

    /**
     * 是否还有v3的文件
     */
    public boolean isHaveV3File(Context context) {
        // Checks the app's database directory for a file named easpro_data, which is separate from
        // the file this adapter opens.
        File file = context.getDatabasePath("easpro_data");
        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * 删除v3的数据库文件
     */
    public void deletV3Database(Context context) {
        File file = context.getDatabasePath("easpro_data");
        if (file.exists()) {
            // Deletes only the main file at that path.
            file.delete();
        }
    }
}
