/*
 * Collects analytics events and user-property updates for one or more app ids and hands them to
 * DataHandle for storage and upload. The static init and sharedInstance methods run a one-time
 * process setup, then create one YFDataAgent per app id in sInstanceMap. The static track* methods
 * forward to the instance that init built. Each instance resolves its device id, fid and start-up
 * bookkeeping in its constructor, and the start-up user properties are written only once TimeUtils
 * reports that the clock is calibrated. Each event starts from a copy of the cached super
 * properties, and the caller's properties are merged into that copy. The nested lifecycle callback
 * tracks started activities to report launch and session length and to trigger periodic flushes.
 */
package com.zenratra.sdk.dataacqu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.data.DataHandle;
import com.zenratra.sdk.dataacqu.eunm.AdEven;
import com.zenratra.sdk.dataacqu.eunm.EasIapProps;
import com.zenratra.sdk.dataacqu.listener.AcquExitCallBack;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.zenratra.sdk.dataacqu.listener.TimeCallBack;
import com.zenratra.sdk.dataacqu.statistics.ImplHandle;
import com.zenratra.sdk.dataacqu.utils.DBCachUtil;
import com.zenratra.sdk.dataacqu.utils.DataUtil;
import com.zenratra.sdk.dataacqu.utils.DeviceUtil;
import com.zenratra.sdk.dataacqu.utils.ExecuteUtil;
import com.zenratra.sdk.dataacqu.utils.FidUtil;
import com.zenratra.sdk.dataacqu.utils.HttpUtil;
import com.zenratra.sdk.dataacqu.utils.IdUtil;
import com.zenratra.sdk.dataacqu.utils.NetworkUtil;
import com.zenratra.sdk.dataacqu.utils.PropertyUtils;
import com.zenratra.sdk.dataacqu.utils.RegUtil;
import com.zenratra.sdk.dataacqu.utils.StringUtil;
import com.zenratra.sdk.dataacqu.utils.TimeGetUtils;
import com.zenratra.sdk.dataacqu.utils.TimeUtils;
import com.zenratra.sdk.dataacqu.utils.YFExceptionHandler;
import com.zenratra.sdk.dataacqu.utils.YFJsonUtils;
import com.zenratra.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YFDataAgent {

    /**
     * Instance created by init for the app id found in the EAS_APP_ID meta-data. Every static
     * wrapper below forwards to it and does nothing while it is null, so an instance made only
     * through sharedInstance is not reached by those wrappers.
     */
    private static  YFDataAgent analyticsSDK;
    /**
     * Holds one instance per app id. Both sharedInstance overloads look up and insert while
     * holding a lock on this map, so each app id is constructed at most once per process.
     */
    private static final Map<String, YFDataAgent> sInstanceMap = new HashMap<>();
    /**
     * Elapsed-realtime stamp taken when the instance is built. firstStartTime subtracts the time
     * since then, so the recorded start reflects construction rather than the later moment when
     * calibration finished.
     */
    private long initTime;
    /**
     * Process-wide flag shared with the lifecycle callback, so ExecuteUtil.requestConfig is issued
     * only by whichever of the two runs first.
     */
    private static volatile boolean hasRequestedConfig = false;
    /**
     * Process-wide flag that keeps the launch event to one report. Either the constructor sends it
     * (when built from an Activity) or onActivityStarted does.
     */
    private static volatile boolean launch = false;
    /**
     * Context from the first init or sharedInstance call that set it. The constructor checks
     * whether it is an Activity to decide whether to report launch early.
     */
    private static Context mContext;
    /**
     * Guards the read-modify-write of this instance's cached super-properties string.
     */
    private Object lock = new Object();
    /**
     * Set at the very end of the one-time setup in sharedInstance. Until then isEnabled returns
     * false and sharedInstance(String) returns null.
     */
    private static volatile boolean hasInit = false;
    /**
     * Wall-clock time of the last flush that passed the two-second throttle in flush.
     */
    private long lastFlushTime = 0;
    /**
     * Registered at most once per process, during the first setup.
     */
    private static ActivityLifecycleCallbackImpl mActivityLifecycleCallbacksImpl;
    private static boolean isDebugDevice = false;
    /**
     * Callback from the most recent init call. sharedInstance reports a blank app id through it.
     */
    private static AcquInitCallBack mInitCallBack;


    private YFDataAgent(String appId) {
        mAppId = appId;
        appProps = AppProps.getInstance(appId);
        initTime = SystemClock.elapsedRealtime();
        // The session counter for this app id restarts at 0 every time an instance is built.
        DataUtil.getCache().putInt("__session_id_" + appId,0);
        SystemProps.getInstance();
        // The file cache is read only when SystemProps reports that it is not empty. Otherwise the
        // database cache below is the first source.
        if (!SystemProps.isCachIsnull) {
            SystemProps.getInstance().__did = DataUtil.getCache().getString("__did");
        }
        // Fallback order is the database cache, then a fresh UUID. The UUID is saved to both
        // caches so a later run finds it in either one.
        if (StringUtil.isBlank(SystemProps.getInstance().__did)) {
            SystemProps.getInstance().__did = DBCachUtil.getDbCach("__did");
            if (StringUtil.isBlank(SystemProps.getInstance().__did)) {
                SystemProps.getInstance().__did = IdUtil.getUUID();

                DBCachUtil.putDbCach("__did", SystemProps.getInstance().__did);
                DataUtil.getCache().put("__did", SystemProps.getInstance().__did);
                LogUtils.d("[YFDataAgent] did is null,create did：" + SystemProps.getInstance().__did);
            }
        } else {
            LogUtils.d("[YFDataAgent] 文件缓存did不为空" + SystemProps.getInstance().__did);
            // When only the file cache had the id, it is copied into the database cache so the two
            // stay in step.
            if (StringUtil.isBlank(DBCachUtil.getDbCach("__did"))) {
                LogUtils.d("[YFDataAgent] 数据库缓存did为空,复制文件缓存did到数据库缓存");
                DBCachUtil.putDbCach("__did", SystemProps.getInstance().__did);
            }
        }
        // checkTime runs on both success and error, so start-up bookkeeping does not depend on the
        // fid request succeeding. checkTime itself returns early until calibration is done, and
        // the calibration callback registered in sharedInstance retries through setFid.
        if (StringUtil.isBlank(DataUtil.getCache().getString("__fid_" + appId))) {
            FidUtil.requestFid(appId, "FID IS NULL", new FidUtil.FidRequestCallback() {
                @Override
                public void onSucess(String msg) {
                    LogUtils.d("FidUtil.requestFid checkTime onSucess: " + msg);
                    checkTime();
                }

                @Override
                public void onError(String msg) {
                    LogUtils.d("FidUtil.requestFid checkTime onError:" + msg);
                    checkTime();
                }

            });
        } else {
            LogUtils.d("[YFDataAgent] fid not null ");
            checkTime();
        }
        //上报launch
        if (mContext instanceof Activity) {
            LogUtils.d(" context instanceof Activity");
            if (!hasRequestedConfig) {
                hasRequestedConfig = true;

                ExecuteUtil.requestConfig(appId);
                LogUtils.d("[requestConfig] context instanceof Activity");
            }
            if (!launch && appId.equals(SystemProps.getInstance().mainAppId)) {
                launch = true;
                Map<String, Object> __properties = new HashMap<>();
                event("launch", __properties);
                LogUtils.d("[YFDataAgent] activity launch");
            }
        }
    }

    /**
     * Marks this process as a debug device and turns logging on. getDebugDevice reads the flag.
     */
    public static void deBugDevice() {
        isDebugDevice = true;
        setLogSwitch(true);
    }

    public static boolean getDebugDevice() {
        return isDebugDevice;
    }

    /**
     * isFirstStart is evaluated before the main-app check, so its one-time flag is consumed for
     * every app id. The user_setonce with first version, __reg and __store is sent only for the
     * main app id, followed by the static flushData, which acts on the init instance if it exists.
     */
    private void firstStartUser() {
        if (isFirstStart() && mAppId.equals(SystemProps.getInstance().mainAppId)) {
            String __first_version = SystemProps.getInstance().__current_version;
            Map<String, Object> __user = new HashMap<>();
            __user.put("__first_version", __first_version);
            __user.put("__reg", SystemProps.getInstance().__reg);
            __user.put("__store", SystemProps.getInstance().__store);
            trackUser("user_setonce", __user);
            flushData();
        }
    }

    /**
     * isEveryDayFirstStart runs first, so the daily counter advances for every app id. Only the
     * main app id reports __activite_days 1 as a user_add increment.
     */
    private void everyDayFirstStart() {
        if (isEveryDayFirstStart() && mAppId.equals(SystemProps.getInstance().mainAppId)) {
            Map<String, Object> __properties = new HashMap<>();
            __properties.put("__activite_days", 1);
            trackUser("user_add", __properties);
        }
    }

    /**
     * 前提是时间校验成功才触发
     */
    private void checkTime() {
        // Can run more than once per instance: from the constructor, and again through setFid
        // after calibration. Each step below is therefore guarded by its own cached key, flag or
        // day, so a repeat run does not report twice.
        if (!TimeUtils.getInstance().isCalibrated) {
            return;
        }
        firstStartTime();
        everyDayFirstStart();
        firstStartUser();
        //设置一下上报配置
        try {
            // Loads the upload configuration for this app id. A failure is only logged, and the
            // start-up steps above are kept.
            ImplHandle.getConfigJsonByAppid(mAppId);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Called on every instance from the calibration callback. It requests a fid if none is cached,
     * and in every outcome calls setReg and then checkTime.
     */
    private void setFid() {
        if (StringUtil.isBlank(DataUtil.getCache().getString("__fid_" + mAppId))) {
            FidUtil.requestFid(mAppId, "FID IS NULL AND HTTP", new FidUtil.FidRequestCallback() {
                @Override
                public void onSucess(String msg) {
                    LogUtils.d("FidUtil.requestFid setFid checkTime setReg onSucess: " + msg);
                    setReg();
                    checkTime();
                }

                @Override
                public void onError(String msg) {
                    LogUtils.d("FidUtil.requestFid setFid checkTime setReg onError: " + msg);
                    setReg();
                    checkTime();
                }
            });
        } else {
            LogUtils.d("FidUtil.fid not null ");
            setReg();
            checkTime();
        }
    }

    private void setReg() {
        RegUtil.requestReg();
    }


    /**
     * 首次启动时间
     */
    private void firstStartTime() {
        // Runs only while this app id has no stored first start time. If another app id already
        // recorded the shared __first_start_time, that value is reused; otherwise it is computed
        // here and written under both keys, so later app ids copy it.
        if (DataUtil.getCache().getLong("__first_start_time_" + mAppId, 0) == 0) {
            long first_start_time = DataUtil.getCache().getLong("__first_start_time", 0);
            if (first_start_time > 0) {
                LogUtils.d("firstStartTime put:" + first_start_time);
                DataUtil.getCache().putLong("__first_start_time_" + mAppId, first_start_time);
                this.appProps.__first_start_time = first_start_time;
                DBCachUtil.putDbCach("__first_start_time_" + mAppId, String.valueOf(first_start_time));
                if (mAppId.equals(SystemProps.getInstance().mainAppId)) {
                    Map<String, Object> __properties = new HashMap<>();
                    __properties.put("__first_start_time", first_start_time);
                    trackUser("user_setonce", __properties);
                }
            } else {
                // Seconds since the epoch at the moment this instance was built, on the corrected
                // clock: wall time plus offset, minus the time elapsed since initTime. Example: a
                // corrected 10,000,000 ms with 4,000 ms since construction gives (10,000,000 -
                // 4,000) / 1000 = 9,996.
                long startTime = (System.currentTimeMillis() + TimeUtils.getInstance().getOffset() - (SystemClock.elapsedRealtime() - initTime)) / 1000;
                DataUtil.getCache().putLong("__first_start_time_" + mAppId, startTime);
                DataUtil.getCache().putLong("__first_start_time", startTime);
                this.appProps.__first_start_time = startTime;
                DBCachUtil.putDbCach("__first_start_time_" + mAppId, String.valueOf(startTime));
                if (mAppId.equals(SystemProps.getInstance().mainAppId)) {
                    Map<String, Object> __properties = new HashMap<>();
                    __properties.put("__first_start_time", startTime);
                    trackUser("user_setonce", __properties);
                }
            }
        }
    }

    /**
     * 是否第一次启动
     */
    private boolean isFirstStart() {
        // Reads and sets the flag in one step, so only the first call for this app id ever returns
        // true, across launches, for as long as the cache keeps the flag.
        if (!DataUtil.getCache().getBoolean("first_start_app_" + mAppId)) {
            DataUtil.getCache().putBoolean("first_start_app_" + mAppId, true);
            return true;
        }
        return false;
    }

    /**
     * 今天是否第一次启动：
     * 条件 ： 每天一次
     */
    private boolean isEveryDayFirstStart() {
        // Compares the day as an integer in yyyyMMdd form. Year, month and day run from most to
        // least significant, so a later day is a larger number. The first call on a new day stores
        // that day, increments activite_days for this app id and copies the count into appProps;
        // later calls the same day return false.
        String dateStr = TimeUtils.getInstance().getTimeFormat("yyyyMMdd");
        int today = Integer.parseInt(dateStr);
        if (today > DataUtil.getCache().getInt("first_every_day_" + mAppId)) {
            DataUtil.getCache().putInt("first_every_day_" + mAppId, today);
            int activite_days = DataUtil.incr("activite_days_" + mAppId, 1);
            this.appProps.__activite_days = activite_days;
            return true;
        }
        return false;
    }

    /**
     * Passes the caller's callback straight to RegUtil.requestReg.
     */
    public void getRegoin(RegionCallback mRegionCall) {
        RegUtil.requestReg(mRegionCall);
    }

    public void flush() {

        // Calls within 2000 ms of the last accepted flush are dropped. For example, flushes at 0
        // ms and 1,500 ms send once, and one at 2,100 ms sends again. The timestamp is updated
        // even when DataHandle is not yet initialised and nothing is sent.
        if (System.currentTimeMillis() - lastFlushTime > 2000) {
            lastFlushTime = System.currentTimeMillis();
            if (DataHandle.getInstance().isIsInit()) try {

                DataHandle.getInstance().sendDataAdd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void exitApp(AcquExitCallBack acquExitCallBack) {
        // Runs on a background thread. It reports eas_app_end with the session length measured
        // from the lifecycle callback's startTime, then waits one second before calling onExit;
        // onExit is called even when the sleep is interrupted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ActivityLifecycleCallbackImpl.startTime != 0) {

                    long durationMillis = SystemClock.elapsedRealtime() - ActivityLifecycleCallbackImpl.startTime;
                    Map<String, Object> end = new HashMap<>();
                    long duration = durationMillis / 1000;
                    // Sessions under ACTIVITY_TIME_T (3) seconds or over a week (604,800 s) report
                    // 0. Example: 2,500 ms is 2 s and is reported as 0, while 90,000 ms is
                    // reported as 90.
                    if (duration < ActivityLifecycleCallbackImpl.ACTIVITY_TIME_T || duration > 7 * 24 * 60 * 60) {
                        duration = 0;
                    }
                    end.put("__play_time", duration);
                    event("eas_app_end", end);
                }
                try {
                    Thread.sleep(1000);

                    if (acquExitCallBack != null) {
                        acquExitCallBack.onExit();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (acquExitCallBack != null) {
                        acquExitCallBack.onExit();
                    }
                }
            }
        }).start();
    }

    /**
     * A blank bid, or one shorter than six characters, is ignored. Whether the bid differs from
     * the cached __bid_ value is decided before saveLoginInfo runs. A changed bid, or a missing
     * fid, triggers a fid request first, and setUserloginAdd runs on every path, either directly
     * or once that request succeeds or fails.
     */
    public void login(String bid, String extra) {
        if (StringUtil.isBlank(bid)) {
            return;
        }
        if (bid.length() < 6) {
            LogUtils.d("bid length has six");
            return;
        }
        boolean isChange = false;
        if (!bid.equals(DataUtil.getCache().getString("__bid_" + mAppId))) {
            isChange = true;
        }
        appProps.saveLoginInfo(bid);
        if (isChange) {
            LogUtils.d("[login] bid isChange request fid agin " + mAppId);
            FidUtil.requestFid(mAppId, "HAVE FID BID IS DIFF", new FidUtil.FidRequestCallback() {
                @Override
                public void onSucess(String msg) {
                    setUserloginAdd(bid);
                }

                @Override
                public void onError(String msg) {
                    LogUtils.d("[login] request fid onError" + msg);
                    setUserloginAdd(bid);
                }
            });
        } else if (StringUtil.isBlank(DataUtil.getCache().getString("__fid_" + mAppId))) {
            LogUtils.d("[login] fid is null,request fid " + mAppId);
            FidUtil.requestFid(mAppId, "LOGING FID IS NULL", new FidUtil.FidRequestCallback() {
                @Override
                public void onSucess(String msg) {
                    setUserloginAdd(bid);
                }

                @Override
                public void onError(String msg) {
                    LogUtils.d(msg);
                    setUserloginAdd(bid);
                }
            });
        } else {
            LogUtils.d("[login] fid not null bid not chanage");
            setUserloginAdd(bid);
        }
    }

    /**
     * Reports the bid as a user_set property, then sends a userlogin event with no properties of
     * its own, so that event carries only the super properties.
     */
    public void setUserloginAdd(String bid) {
        Map<String, Object> properties = new HashMap<String, Object>();
        //添加 __bid
        properties.put("__bid", bid);
        //上报user_set
        trackUser("user_set", properties);
        Map<String, Object> __properties = new HashMap<>();
        event("userlogin", __properties);
    }


    /**
     * A null map is passed on as null, which trackEvent treats as super properties only.
     */
    public void event(String eventName, Map<String, Object> properties) {
        trackEvent(eventName, properties != null ? new JSONObject(properties) : null);
    }

    /**
     * A blank or unparsable string becomes null properties, so the event is still sent, carrying
     * the super properties alone.
     */
    public void event(String eventName, String propertiesString) {
        JSONObject properties = null;
        if (StringUtil.isNotBlank(propertiesString)) {
            try {
                properties = new JSONObject(propertiesString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        trackEvent(eventName, properties);
    }


    /**
     * Drops the event when tracking is disabled, when the name is blank, or when the name is
     * listed in appProps.disableEvents. Otherwise it starts from a fresh copy of the super
     * properties and merges the caller's properties into that copy. If the merge throws, the event
     * is still queued with whatever the copy holds.
     */
    public void trackEvent(String eventName, JSONObject properties) {
        if (!isEnabled()) {
            LogUtils.d("app enable:" + isEnabled());
            return;
        }
        if (StringUtil.isBlank(eventName)) {
            LogUtils.d("eventName is NULL");
            return;
        }
        if (appProps.disableEvents.contains(eventName)) {
            LogUtils.d("disable event:" + eventName);
            return;
        }
        JSONObject copyData = obtainDefaultEventProps();
        if (properties != null) {
            try {
                YFJsonUtils.mergeJSONObject(properties, copyData, TimeZone.getDefault());
            } catch (Exception e) {
                LogUtils.d("mergeJSONObject" + e.getMessage());
            }

        }

        Data data = new Data();
        data.appId = mAppId;
        data.eventName = eventName;
        data.props = copyData;
        trackEvent(data);
    }

    /**
     * Queues the finished record through DataHandle.saveEvent. User-property records go through
     * saveUser instead.
     */
    private void trackEvent(Data data) {
        //上报
        DataHandle.getInstance().saveEvent(data);
    }

    public void userSetOnce(Map<String, Object> properties) {
        trackUser("user_setonce", properties);
    }

    /**
     * 设置用户属性
     */
    public void userSet(Map<String, Object> properties) {
        trackUser("user_set", properties);
    }

    /**
     * 用户属性累加
     */
    public void userAdd(Map<String, Object> properties) {
        trackUser("user_add", properties);

    }

    /**
     * Keeps only array-valued keys before sending user_append. The caller's object is changed in
     * place.
     */
    public void userAppend(JSONObject jsonObject) {
        removeNonJSONArrayKeys(jsonObject);
        trackUser("user_append", jsonObject);

    }

    /**
     * Removes non-array keys and repeated array elements from the caller's object, in place,
     * before sending user_uniq_append.
     */
    public void userUnIqAppend(JSONObject jsonObject) {
        removeDuplicatesInJson(jsonObject);
        trackUser("user_uniq_append", jsonObject);

    }

    /**
     * Keys are gathered first and removed afterwards, so the key iterator is not disturbed.
     * Example: {"a":[1],"b":2} becomes {"a":[1]}. A key whose value cannot be read counts as
     * non-array and is removed.
     */
    public void removeNonJSONArrayKeys(JSONObject json) {
        List<String> keysToRemove = new ArrayList<>();

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = null;
            try {
                value = json.get(key);
            } catch (JSONException e) {
            }

            if (!(value instanceof JSONArray)) {
                keysToRemove.add(key);
            }
        }

        for (String keyToRemove : keysToRemove) {
            json.remove(keyToRemove);
        }
    }

    /**
     * Each array is rebuilt through a LinkedHashSet, which keeps the first occurrence of each
     * element in its original order; elements match by their equals method. Non-array keys are
     * removed after the loop. Example: {"t":["x","y","x"],"n":5} becomes {"t":["x","y"]}.
     */
    public void removeDuplicatesInJson(JSONObject json) {
        List<String> keysToRemove = new ArrayList<>();

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = null;
            try {
                value = json.get(key);
            } catch (JSONException e) {
            }

            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                LinkedHashSet<Object> uniqueElements = new LinkedHashSet<>();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        uniqueElements.add(array.get(i));
                    } catch (JSONException e) {
                        // 忽略异常，继续下一个元素的处理。
                    }
                }

                // 将去重后的元素重新创建为JSONArray。
                JSONArray uniqueArray = new JSONArray();
                for (Object element : uniqueElements) {
                    uniqueArray.put(element);
                }

                try {
                    // 将修改后的数组放回到原始JSONObject中。
                    json.put(key, uniqueArray);
                } catch (JSONException e) {
                    // 忽略异常，继续下一个字段的处理。
                }
            } else {
                keysToRemove.add(key);
            }
        }

        for (String keyToRemove : keysToRemove) {
            json.remove(keyToRemove);
        }
    }


    /**
     * Maps each name to true and sends the object as user_unset. A null array returns at once, and
     * an empty one sends nothing.
     */
    public void userUnset(String... propertieNames) {
        if (propertieNames == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : propertieNames) {
            try {
                jsonObject.put(key, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (jsonObject.length() > 0) user_unset(jsonObject);
    }

    private void user_unset(JSONObject jsonObject) {
        trackUser("user_unset", jsonObject);
    }


    /**
     * The String overloads parse the JSON in trackUser(String, String). A blank or invalid string
     * becomes null there and is rejected.
     */
    public void userSetOnce(String properties) {
        trackUser("user_setonce", properties);
    }

    /**
     * 设置用户属性
     */
    public void userSet(String properties) {
        trackUser("user_set", properties);

    }

    /**
     * 用户属性累加
     */
    public void userAdd(String properties) {
        trackUser("user_add", properties);

    }

    /**
     * A null map becomes null and is rejected by the JSONObject overload.
     */
    public void trackUser(String dataType, Map<String, Object> properties) {
        trackUser(dataType, properties != null ? new JSONObject(properties) : null);
    }

    public void trackUser(String dataType, String properties) {
        JSONObject propertiesJson = null;
        if (StringUtil.isNotBlank(properties)) {
            try {
                propertiesJson = new JSONObject(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        trackUser(dataType, propertiesJson);
    }

    /**
     * Checks first that tracking is enabled, then that properties are present. The record carries
     * the dataType (user_set, user_add and so on) in place of an event name.
     */
    public void trackUser(String dataType, JSONObject properties) {
        if (!isEnabled()) {
            LogUtils.d("app enable:" + isEnabled());
            return;
        }
        if (properties == null || StringUtil.isBlank(properties.toString())) {
            LogUtils.e("User properties not null");
            return;
        }
        Data data = new Data();
        data.appId = mAppId;
        data.dataType = dataType;
        data.props = properties;
        trackUser(data);
    }

    private void trackUser(Data data) {
        //上报
        DataHandle.getInstance().saveUser(data);


    }

    /**
     * Returns false until the one-time setup has finished. After that it follows appProps.enable,
     * where only 1 means on.
     */
    boolean isEnabled() {
        if (!hasInit) {
            return false;
        }
        return appProps.enable == 1;
    }

    /**
     * App id this instance reports under. It is the suffix of every per-app cache key in this
     * class.
     */
    private final String mAppId;

    /**
     * Per-app state taken from AppProps.getInstance for mAppId.
     */
    private final AppProps appProps;

    /**
     * Sets the super properties. The super properties will be sent along
     * with all events sent by the library.
     *
     * @param superProperties JSONObject, the super properties object
     */
    public void setSuperProps(JSONObject superProperties) {
        // Super properties persist as one JSON string per app id in the cache. The call is
        // rejected when tracking is disabled, when the argument is null, or when
        // PropertyUtils.checkProperty fails. Under the lock, the stored string is parsed (blank
        // means empty), the new values are merged in and the result is written back, so concurrent
        // calls on this instance do not lose each other's keys.
        if (!isEnabled()) {
            LogUtils.d("setSuperProperties isEnabled error");
            return;
        }
        try {
            if (null == superProperties) {
                LogUtils.d("setSuperProperties null error");
                return;
            }
            if (!PropertyUtils.checkProperty(superProperties)) {
                LogUtils.d("setSuperProperties null error");
                return;
            }
            synchronized (lock) {
                JSONObject props;
                String superCache = DataUtil.getCache().getString("__super_pros" + mAppId);
                if (StringUtil.isBlank(superCache)) {
                    props = new JSONObject();
                } else {
                    props = new JSONObject(superCache);
                }

                YFJsonUtils.mergeJSONObject(superProperties, props, TimeZone.getDefault());
                DataUtil.getCache().put("__super_pros" + mAppId, props.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the super properties for the instance.
     *
     * @return SuperProperties
     */
    public JSONObject getSuperProps() {
        // Parses a fresh object from the cache on every call, so a caller cannot change the stored
        // values by editing the result. A missing or unparsable string yields an empty object.
        synchronized (lock) {
            JSONObject props = new JSONObject();
            String superCache = DataUtil.getCache().getString("__super_pros" + mAppId);
            if (superCache != null) {
                try {
                    props = new JSONObject(superCache);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return props;
        }

    }

    /**
     * Uses the same read-modify-write pattern as setSuperProps to remove one key. Removing a key
     * that is absent still rewrites the same string.
     */
    public void unsetSuperPro(String superPropertyName) {
        if (!isEnabled()) {
            return;
        }
        if (null == superPropertyName) {
            return;
        }
        try {
            synchronized (lock) {
                JSONObject props;
                String superCache = DataUtil.getCache().getString("__super_pros" + mAppId);
                if (StringUtil.isBlank(superCache)) {
                    props = new JSONObject();
                } else {
                    props = new JSONObject(superCache);
                }

                props.remove(superPropertyName);
                DataUtil.getCache().put("__super_pros" + mAppId, props.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an empty JSON object instead of removing the key, so later reads parse to an empty
     * object.
     */
    public void clearSuperProps() {
        if (!isEnabled()) {
            return;
        }
        synchronized (lock) {
            JSONObject props = new JSONObject();
            DataUtil.getCache().put("__super_pros" + mAppId, props.toString());
        }
    }

    /**
     * Copies the super properties into a new object. Any error leaves the object empty, so every
     * event still starts from a valid object.
     */
    private JSONObject obtainDefaultEventProps() {
        JSONObject defaultProps = new JSONObject();
        try {
            YFJsonUtils.mergeJSONObject(getSuperProps(), defaultProps, TimeZone.getDefault());
        } catch (Exception e) {
        }


        return defaultProps;
    }

    /**
     * 获取Yfdata的fid
     */
    public String getYFDataFid() {
        // Returns null when disabled. Otherwise it returns the in-memory fid from AppProps,
        // falling back to the cached __fid_ value when that is blank.
        if (!isEnabled()) {
            return null;
        }
        if (StringUtil.isBlank(AppProps.getInstance(mAppId).__fid)) {
            return DataUtil.getCache().getString("__fid_" + mAppId);
        } else {
            return AppProps.getInstance(mAppId).__fid;
        }
    }


    /**
     * Sends eas_abtest with the id under "path". A blank id sends nothing.
     */
    public void abTestEvent(String abTestId) {
        if (StringUtil.isBlank(abTestId)) {
            LogUtils.d("abtest path not null,please check");
            return;
        }
        Map<String, Object> __properties = new HashMap<>();
        __properties.put("path", abTestId);
        event("eas_abtest", __properties);
    }

    public void abTestEvent(String abTestId, Map<String, Object> properties) {
        if (StringUtil.isBlank(abTestId)) {
            LogUtils.d("abtest path not null,please check");
            return;
        }
        // Mutates the caller's map. A caller-supplied "path" is overwritten. With no map, the
        // event carries the path alone.
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put("path", abTestId);
        event("eas_abtest", properties);
    }

    public void abTestEvent(String abTestId, String properties) {
        if (StringUtil.isBlank(abTestId)) {
            LogUtils.d("abtest path not null,please check");
            return;
        }
        JSONObject propertiesJson = null;
        // If the string is not valid JSON, propertiesJson stays null and the event is sent without a
        // path.
        if (StringUtil.isNotBlank(properties)) {
            try {
                propertiesJson = new JSONObject(properties);
                propertiesJson.put("path", abTestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                propertiesJson = new JSONObject();
                propertiesJson.put("path", abTestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        trackEvent("eas_abtest", propertiesJson);
    }

    /**
     * Same as the three-argument init, with no EasConfig.
     */
    public static void init(Context mContext, AcquInitCallBack mInitCallBack) {
        init(mContext, mInitCallBack, null);
    }

    /**
     * Context and callback are stored on every call. Only the first call that finds an app id in
     * the EAS_APP_ID meta-data creates analyticsSDK; later calls neither rebuild it nor call the
     * callback. That app id is set as the main app id before sharedInstance runs, so the setup's
     * own main-app-id lookup keeps it.
     */
    public static void init(Context mContext, AcquInitCallBack mInitCallBack, EasConfig easConfig) {
        YFDataAgent.mContext = mContext;
        YFDataAgent.mInitCallBack = mInitCallBack;
        if (analyticsSDK == null) {
            String appId = DeviceUtil.getMetaData(mContext.getApplicationContext(), "EAS_APP_ID");
            if (StringUtil.isBlank(appId)) {
                if (mInitCallBack != null) {
                    mInitCallBack.onInitFailed("appId is NULL");
                }
                return;
            }
            SystemProps.getInstance().mainAppId = appId;
            LogUtils.d("[init] sharedInstance getMetaData appId:" + appId);
            analyticsSDK = sharedInstance(mContext, appId, easConfig);
            if (mInitCallBack != null) {
                mInitCallBack.onInitSuccess();
            }
        }
    }

    /**
     * Looks up or creates an instance without running setup. It returns null for a blank id, or
     * before a Context-taking call has completed setup.
     */
    public static YFDataAgent sharedInstance(String appid) {
        if (StringUtil.isBlank(appid)) {
            return null;
        }
        if (!hasInit) {
            return null;
        }
        synchronized (sInstanceMap) {
            YFDataAgent appInstance = sInstanceMap.get(appid);
            if (appInstance == null) {
                appInstance = new YFDataAgent(appid);
                sInstanceMap.put(appid, appInstance);
            }
            return appInstance;
        }
    }

    /**
     * Same as the three-argument form, with no EasConfig.
     */
    public static YFDataAgent sharedInstance(Context mContext, final String appid) {
       return  sharedInstance(mContext, appid, null);
    }

    /**
     * The first call runs the one-time process setup; every call then returns the single instance
     * for appid, building it on first use. hasInit is set only after every setup step, so no
     * instance reports before the caches, DataHandle and network helpers are initialised.
     */
    public static YFDataAgent sharedInstance(Context mContext, final String appid, EasConfig easConfig) {
        if (YFDataAgent.mContext == null) {
            YFDataAgent.mContext = mContext;
        }

        if (StringUtil.isBlank(appid)) {
            if (mInitCallBack != null) {
                mInitCallBack.onInitFailed("appId is NULL");
            }
            return null;
        }

        if (!hasInit) {


            DataUtil.init(mContext);
            // The main app id comes from init if already set, else from the EAS_APP_ID meta-data,
            // else from this call's appid.
            if (StringUtil.isBlank(SystemProps.getInstance().mainAppId)) {
                String appId = DeviceUtil.getMetaData(mContext, "EAS_APP_ID");
                SystemProps.getInstance().mainAppId = appId;
                if (StringUtil.isBlank(SystemProps.getInstance().mainAppId)) {
                    SystemProps.getInstance().mainAppId = appid;
                }
            }
            // The store, the inland flag and the base URL from the config are applied before
            // SystemProps.init and before the requests issued below.
            if (easConfig != null) {
                SystemProps.getInstance().__store = easConfig.getAppStore();
                if (easConfig.isAppInland()) {
                    SystemProps.getInstance().__inland = true;
                }
                setPrivateUrl(easConfig.getUrl());
            }
            SystemProps.getInstance().init(mContext);
            DataHandle.getInstance().init(mContext);
            DBCachUtil.initDbCach(mContext);
            NetworkUtil.getInstance().init(mContext);
            RegUtil.requestReg();
            DataHandle.getInstance().sendTime();
            // The callback runs setFid, and through it checkTime, on every instance in
            // sInstanceMap at that moment. It is registered before calibratedTime is called.
            TimeUtils.getInstance().registerCallback(() -> {
                for (YFDataAgent instance : sInstanceMap.values()) {
                    instance.setFid();
                }

            });
            TimeUtils.getInstance().calibratedTime();
            DataHandle.getInstance().cleanData();
            YFExceptionHandler easDataExceptionHandler = YFExceptionHandler.getInstance(mContext);
            if (easDataExceptionHandler != null) {
                easDataExceptionHandler.initExceptionHandler();
            }
            // Registered once per process. The cast requires the application context to be an
            // Application.
            if (mActivityLifecycleCallbacksImpl == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mActivityLifecycleCallbacksImpl = new ActivityLifecycleCallbackImpl();
                ((Application) mContext.getApplicationContext())
                        .registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl);

            }
            hasInit = true;
        }


        if (!hasInit) {
            if (mInitCallBack != null) {
                mInitCallBack.onInitFailed("not init");
                return  null;
            }
        }


        synchronized (sInstanceMap) {
            YFDataAgent appInstance = sInstanceMap.get(appid);
            if (appInstance == null) {
                appInstance = new YFDataAgent(appid);
                sInstanceMap.put(appid, appInstance);
            }
            return appInstance;
        }
    }

    /**
     * Reduces the configured URL to scheme, host and an explicit port for HttpUtil.baseUrl,
     * dropping any path and query. getPort returns -1 when no port is written, so none is
     * appended. A malformed URL throws IllegalArgumentException out of the setup before hasInit is
     * set.
     */
    private static void setPrivateUrl(String url) {
        if (StringUtil.isBlank(url)) {
            return;
        }

        String protocol;
        String host;
        int port;
        URL u;
        try {
            u = new URL(url);
            protocol = u.getProtocol();
            host = u.getHost();
            port = u.getPort();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }

        String portAppend = "";
        if (port > 0) {
            portAppend = ":" + port;
        }
        HttpUtil.baseUrl = protocol + "://" + host + portAppend;

    }

    /**
     * The static methods from here through the ad wrappers forward to analyticsSDK. Until init has
     * created it they do nothing, or return null or -1.
     */
    public static void trackEvents(String eventName, Map<String, Object> properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.event(eventName, properties);
    }

    public static void trackEvents(String eventName, String properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.event(eventName, properties);
    }

    public static void trackUserSet(Map<String, Object> properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userSet(properties);
    }

    public static void trackUserSet(String properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userSet(properties);
    }

    public static void trackUserAdd(Map<String, Object> properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userAdd(properties);
    }

    public static void trackUserAdd(String properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userAdd(properties);
    }


    public static void trackUserSetOnce(Map<String, Object> properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userSetOnce(properties);
    }

    public static void trackUserSetOnce(String properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userSetOnce(properties);
    }

    public static void trackUserAppend(JSONObject jsonObject) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userAppend(jsonObject);
    }

    public static void trackUserUnIqAppend(JSONObject jsonObject) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userUnIqAppend(jsonObject);
    }


    public static void trackUserUnset(String... propertieNames) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.userUnset(propertieNames);
    }

    public static void setLoginAccount(String bid, String extra) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.login(bid, extra);
    }

    public static void getRegion(RegionCallback mRegionCall) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.getRegoin(mRegionCall);
    }

    public static void flushData() {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.flush();
    }

    public static void exitAcquApp(AcquExitCallBack acquExitCallBack) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.exitApp(acquExitCallBack);
    }


    public static String getDataFid() {
        if (analyticsSDK == null) {
            return null;
        }
        return analyticsSDK.getYFDataFid();
    }

    public static String getDataBid() {
        if (analyticsSDK == null) {
            return null;
        }
        return analyticsSDK.getBid();
    }

    public static String getDataGeo() {
        if (analyticsSDK == null) {
            return null;
        }
        return analyticsSDK.getGeo();
    }

    /**
     * -1 here means init has not run. The instance method also returns -1 when tracking is
     * disabled.
     */
    public static int getDataActiviteDays() {
        if (analyticsSDK == null) {
            return -1;
        }
        return analyticsSDK.getActiviteDays();
    }

    public static long getDataFirstStartTime() {
        if (analyticsSDK == null) {
            return -1;
        }
        return analyticsSDK.getFirstStartTime();
    }

    public static void setSuperProperties(JSONObject superProperties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.setSuperProps(superProperties);
    }

    public static JSONObject getSuperProperties() {
        if (analyticsSDK == null) {
            return null;
        }
        return analyticsSDK.getSuperProps();
    }

    public static void unsetSuperProperty(String superPropertyName) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.unsetSuperPro(superPropertyName);
    }

    public static void clearSuperProperties() {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.clearSuperProps();
    }

    public static void abTesttranEven(String abTestId) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.abTestEvent(abTestId);
    }

    public static void abTesttranEven(String abTestId, Map<String, Object> properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.abTestEvent(abTestId, properties);
    }

    public static void abTesttranEven(String abTestId, String properties) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.abTestEvent(abTestId, properties);
    }

    public static void trackPayEvent(int eas_pay_amount, String eas_pay_type, String eas_orderid, int eas_order_type, String eas_pay_reason, String eas_pay_method, int eas_pay_status, JSONObject other_prop) {

        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.payEvent(eas_pay_amount, eas_pay_type, eas_orderid, eas_order_type, eas_pay_reason, eas_pay_method, eas_pay_status, other_prop);
    }

    public static void trackPayEvent(EasIapProps props) {

        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.payEvent(props);
    }

    public static void trackAttributionUserOnce(String network, String trackerName) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.attributionUserOnce(network, trackerName);
    }

    /**
     * The network value "Unattributed" is skipped. The call goes through the static
     * trackUserSetOnce, so the user_setonce lands on the init instance whichever instance this
     * runs on.
     */
    public void attributionUserOnce(String network, String trackerName) {
        if (network.equals("Unattributed")) {
            return;
        }
        LogUtils.d("attributionUserOcee YFDataAgent.trackUserSetOnce\n network:" + network + " trackerName:" + trackerName);
        Map<String, Object> __user = new HashMap<>();
        __user.put("__network_name", network);
        __user.put("eas_tracker_name", trackerName);
        trackUserSetOnce(__user);
    }

    /**
     * Writes the seven payment fields into the caller's object, replacing same-named keys, and
     * sends it as eas_iap. The object is serialised here and re-parsed by event(String, String).
     */
    public void payEvent(int eas_pay_amount, String eas_pay_type, String eas_orderid, int eas_order_type, String eas_pay_reason, String eas_pay_method, int eas_pay_status, JSONObject other_prop) {
        try {
            if (other_prop == null) {
                other_prop = new JSONObject();
            }
            other_prop.put("eas_pay_amount", eas_pay_amount);
            other_prop.put("eas_pay_type", eas_pay_type);
            other_prop.put("eas_orderid", eas_orderid);
            other_prop.put("eas_order_type", eas_order_type);
            other_prop.put("eas_pay_reason", eas_pay_reason);
            other_prop.put("eas_pay_method", eas_pay_method);
            other_prop.put("eas_pay_status", eas_pay_status);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        event("eas_iap", other_prop.toString());
    }

    /**
     * Null props send nothing. When props carries other_prop, that object itself receives the
     * twelve fields, so the caller's object is changed.
     */
    public void payEvent(EasIapProps props) {
        if (props == null) {
            return;
        }
        JSONObject other_prop = null;
        try {
            if (props.getOther_prop() != null) {
                other_prop = props.getOther_prop();
            } else {
                other_prop = new JSONObject();
            }
            other_prop.put("eas_original_amount", props.getEas_original_amount());
            other_prop.put("eas_original_orderid", props.getEas_original_orderid());
            other_prop.put("eas_sku", props.getEas_sku());
            other_prop.put("eas_sub_status", props.getEas_sub_status());
            other_prop.put("eas_product_type", props.getEas_product_type());
            other_prop.put("eas_pay_amount", props.getEas_pay_amount());
            other_prop.put("eas_pay_type", props.getEas_pay_type());
            other_prop.put("eas_orderid", props.getEas_orderid());
            other_prop.put("eas_order_type", props.getEas_order_type());
            other_prop.put("eas_pay_reason", props.getEas_pay_reason());
            other_prop.put("eas_pay_method", props.getEas_pay_method());
            other_prop.put("eas_pay_status", props.getEas_pay_status());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event("eas_iap", other_prop.toString());
    }


    /**
     * Load events pass 0, null and false for the values that AdEven leaves out for AD_LOAD.
     */
    public static void trackAdLoadEvent(String union_type, String placement_id, String source_id, String ad_type, String advertiser_type, JSONObject other_prop) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.AdEven(AdEven.AD_LOAD, union_type, placement_id, source_id, ad_type, advertiser_type, 0, null, 0, false, other_prop);
    }

    public static void trackAdShowEvent(String union_type, String placement_id, String source_id, String ad_type, String advertiser_type, int ecpm, String currency, JSONObject other_prop) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.AdEven(AdEven.AD_SHOW, union_type, placement_id, source_id, ad_type, advertiser_type, ecpm, currency, 0, false, other_prop);
    }

    public static void trackAdClickEvent(String union_type, String placement_id, String source_id, String ad_type, String advertiser_type, int ecpm, String currency, JSONObject other_prop) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.AdEven(AdEven.AD_CLICK, union_type, placement_id, source_id, ad_type, advertiser_type, ecpm, currency, 0, false, other_prop);
    }

    public static void trackAdPlayStartEvent(String union_type, String placement_id, String source_id, String ad_type, String advertiser_type, int ecpm, String currency, JSONObject other_prop) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.AdEven(AdEven.AD_START, union_type, placement_id, source_id, ad_type, advertiser_type, ecpm, currency, 0, false, other_prop);
    }

    /**
     * Builds the eas_ad event. Every kind gets the five placement fields and eas_ad_event from
     * eventName.getName(). Every kind except AD_LOAD adds ecpm and currency, and only AD_END adds
     * duration and play-over. The caller's other_prop is changed in place.
     */
    public void AdEven(AdEven eventName, String union_type, String placement_id, String source_id, String ad_type, String advertiser_type, int ecpm, String currency, int duration, boolean is_play_over, JSONObject other_prop) {
        try {
            if (other_prop == null) {
                other_prop = new JSONObject();
            }
            other_prop.put("eas_ad_union_type", union_type);
            other_prop.put("eas_ad_placement_id", placement_id);
            other_prop.put("eas_ad_source_id", source_id);
            other_prop.put("eas_ad_type", ad_type);
            other_prop.put("eas_advertiser_type", advertiser_type);
            if (eventName != AdEven.AD_LOAD) {
                other_prop.put("eas_ad_ecpm", ecpm);
                other_prop.put("eas_ad_currency", currency);
            }
            if (eventName == AdEven.AD_END) {
                other_prop.put("eas_ad_duration", duration);
                other_prop.put("eas_ad_isplayover", is_play_over);
            }
            other_prop.put("eas_ad_event", eventName.getName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        event("eas_ad", other_prop.toString());
    }

    public static void trackAdPlayEndEvent(String union_type, String placement_id, String source_id, String ad_type, String advertiser_type, int ecpm, String currency, int duration, boolean is_play_over, JSONObject other_prop) {
        if (analyticsSDK == null) {
            return;
        }
        analyticsSDK.AdEven(AdEven.AD_END, union_type, placement_id, source_id, ad_type, advertiser_type, ecpm, currency, duration, is_play_over, other_prop);
    }

    /**
     * Turns LogUtils debug output on or off.
     */
    public static void setLogSwitch(boolean logSwitch) {
        LogUtils.setDebug(logSwitch);
    }

    public static void setTestDevice(List<String> didList) {
        LogUtils.d("setTestDevice --- ");
        // The first call keeps a copy of the caller's list. Later calls add to that copy, and
        // cleanTestDevice clears it; the caller's list is never changed.
        if (SystemProps.getInstance().didlist == null) {
            SystemProps.getInstance().didlist = new ArrayList<>(didList);
        } else {
            SystemProps.getInstance().didlist.addAll(didList);
        }
    }

    /**
     * Clears the list and drops it, so the next setTestDevice starts from a new copy.
     */
    public static void cleanTestDevice() {
        if (SystemProps.getInstance().didlist != null) {
            SystemProps.getInstance().didlist.clear();
            SystemProps.getInstance().didlist = null;
        }

    }


    /**
     * Both time getters pass the callback straight to TimeGetUtils and do not touch any instance.
     */
    public static void getTime(TimeCallBack timeCallBack) {
        TimeGetUtils.getTime(timeCallBack);
    }

    public static void getNtpTime(TimeCallBack timeCallBack) {
        TimeGetUtils.getNtpTime(timeCallBack);
    }

    //废弃
    @Deprecated
    public static void onCreate() {
    }

    /**
     * These deprecated methods have empty bodies, so calling them has no effect.
     */
    @Deprecated
    public static void onResume() {
    }

    @Deprecated
    public static void onPause() {
    }

    @Deprecated
    public static void onDestroy() {
    }

    @Deprecated
    public static void setExitTime(int time) {
    }

    public String getVersion() {
        return "5.0.52";
    }

    /**
     * Tracks started activities by weak reference, so the list does not keep them alive. A session
     * starts when the list goes from empty to one entry. When the last tracked activity stops, the
     * session ends with an eas_app_end report for the main app id. The callback also issues the
     * config request and the launch event if the constructor has not.
     */
    public static class ActivityLifecycleCallbackImpl implements Application.ActivityLifecycleCallbacks {
        /**
         * Sessions shorter than this many seconds report a play time of 0.
         */
        private static final int ACTIVITY_TIME_T = 3;
        private final List<WeakReference<Activity>> mStartedActivityList = new ArrayList<>();
        /**
         * Static so exitApp can measure from it. It is set when the callback is built and again
         * each time the first activity of a session starts.
         */
        public static long startTime;


        ActivityLifecycleCallbackImpl() {
            startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Returns true when the activity is not in the list. With remove true, a found entry is
         * taken out. The search stops at the first match.
         */
        private boolean notStartedActivity(Activity activity, boolean remove) {
            boolean isNotStart = true;

            for (Iterator<WeakReference<Activity>> it = mStartedActivityList.iterator(); it.hasNext(); ) {
                WeakReference<Activity> ref = it.next();
                if (ref.get() == activity) {
                    isNotStart = false;
                    if (remove) {
                        it.remove();
                    }
                    break;
                }
            }
            return isNotStart;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

            try {
                if (notStartedActivity(activity, false)) {
                    mStartedActivityList.add(new WeakReference<Activity>(activity));
                    // A size of 1 right after the add means no activity was running, so a new
                    // session begins here.
                    if (mStartedActivityList.size() == 1) {
                        startTime = SystemClock.elapsedRealtime();
                    }
                }

                if (!hasRequestedConfig) {
                    hasRequestedConfig = true;
                    ExecuteUtil.requestConfig(SystemProps.getInstance().mainAppId);
                }
                //上报launch
                if (!launch) {
                    // launch is set only when an instance for the main app id exists, so if none
                    // has been built yet, the next activity start tries again.
                    Map<String, Object> __properties = new HashMap<>();

                    for (YFDataAgent yfDataAgent : sInstanceMap.values()) {

                        if (yfDataAgent.appProps.mAppId.equals(SystemProps.getInstance().mainAppId)) {
                            launch = true;
                            LogUtils.d("onActivityStarted launch");
                            yfDataAgent.event("launch", __properties);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {

            // Resumed and paused both re-add an activity missing from the list, such as one
            // started before this callback was registered, so its later stop is counted.
            if (notStartedActivity(activity, false)) {
                mStartedActivityList.add(new WeakReference<Activity>(activity));
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (notStartedActivity(activity, false)) {
                mStartedActivityList.add(new WeakReference<Activity>(activity));
            }

            // Flushes at most once per 15,000 ms of pauses, timed by pauseTime. The timestamp
            // advances even when DataHandle is not yet initialised.
            if (System.currentTimeMillis() - pauseTime > 15000) {
                pauseTime = System.currentTimeMillis();
                if (DataHandle.getInstance().isIsInit()) {
                    try {
                        DataHandle.getInstance().sendDataAdd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

            try {
                // An activity that was never tracked is ignored. When its removal empties the
                // list, the time since startTime is reported as eas_app_end for the main app id
                // only, with the same 3-second and one-week clamp as exitApp.
                if (notStartedActivity(activity, true)) {
                    return;
                }
                if (mStartedActivityList.size() == 0) {
                    if (startTime != 0) {
                        long durationMillis = SystemClock.elapsedRealtime() - startTime;
                        long duration = durationMillis / 1000;
                        if (duration < ACTIVITY_TIME_T || duration > 7 * 24 * 60 * 60) {
                            duration = 0;
                        }
                        Map<String, Object> end = new HashMap<>();
                        end.put("__play_time", duration);
                        for (YFDataAgent yfDataAgent : sInstanceMap.values()) {
                            if (yfDataAgent.mAppId.equals(SystemProps.getInstance().mainAppId)) {
                                yfDataAgent.event("eas_app_end", end);
                            }

                        }

                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /**
         * Wall-clock time of the last pause that passed the 15-second throttle.
         */
        private long pauseTime = 0;
    }

    /**
     * These getters return null or -1 before setup or when disabled. Otherwise they return the
     * value held in AppProps or SystemProps, falling back to the cache when that value is blank or
     * not positive. An exception yields "" or -1.
     */
    public String getBid() {
        if (!isEnabled()) {
            return null;
        }
        try {
            if (StringUtil.isBlank(AppProps.getInstance(mAppId).__bid)) {
                return DataUtil.getCache().getString("__bid_" + mAppId);
            } else {
                return AppProps.getInstance(mAppId).__bid;
            }
        } catch (Exception e) {
            LogUtils.d("" + e.getMessage());
        }
        return "";
    }

    public int getActiviteDays() {
        if (!isEnabled()) {
            return -1;
        }
        try {
            if (AppProps.getInstance(mAppId).__activite_days > 0) {
                return AppProps.getInstance(mAppId).__activite_days;
            } else {
                return DataUtil.getCache().getInt("activite_days_" + mAppId, 0);
            }
        } catch (Exception e) {
            LogUtils.d("" + e.getMessage());
        }
        return -1;
    }

    public String getGeo() {
        if (!isEnabled()) {
            return null;
        }
        try {
            if (StringUtil.isBlank(SystemProps.getInstance().__reg)) {
                // The cached fallback for the region is read from the key __reg_reo_count.
                return DataUtil.getCache().getString("__reg_reo_count");
            } else {
              return SystemProps.getInstance().__reg;
            }
        } catch (Exception e) {
            LogUtils.d("" + e.getMessage());
        }
        return "";
    }

    public long getFirstStartTime() {
        if (!isEnabled()) {
            return -1L;
        }
        try {
            if (AppProps.getInstance(mAppId).__first_start_time > 0) {
                return AppProps.getInstance(mAppId).__first_start_time;
            } else {
                return DataUtil.getCache().getLong("__first_start_time_" + mAppId, 0);
            }
        } catch (Exception e) {
            LogUtils.d("" + e.getMessage());
        }
        return -1L;
    }

    /**
     * Parses with the en-US number format, so commas are grouping separators: "1,234.5" gives
     * 1234.5. Parsing reads from the start and stops at the first character it cannot use, so
     * "12abc" gives 12. Text with no leading number, or null, returns -1, the same result as a
     * real input of "-1".
     */
    public static double getStringNumber(String numberStr) {
        try {
            LogUtils.d("传入的字符串：" + numberStr);
            NumberFormat format = NumberFormat.getNumberInstance(new Locale("en", "US")); // 使用英文数字格式
            double number = -1;
            try {
                Number parsedNumber = format.parse(numberStr);
                number = parsedNumber.doubleValue();
                LogUtils.d("Parsed number: " + number);
            } catch (ParseException e) {
                // 解析失败处理
                LogUtils.d("Parsing failed: " + e.getMessage());
            }
            return number;
        } catch (Exception e) {
            LogUtils.d(" getStringNumber:" + e.getMessage());
        }
        return -1;
    }


}
