package com.zenratra.sdk.dataacqu;

import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.utils.TimeUtils;

import org.json.JSONObject;

/**
 * One event or user record on its way to the database.
 */
public class Data {

    public String appId;
    public String eventName;
    public String dataType;
    public String tableName;
    public JSONObject props;
    public long eventTime;
    public long elapsedRealtime;
    public int dataStatus;

    public Data() {
        eventTime = TimeUtils.getInstance().getTime();
        elapsedRealtime = SystemClock.elapsedRealtime();
        // 1: time not yet calibrated, DBAdapter.getData recomputes the event time from
        // elapsedRealtime and marks the row 3. 2: the time was calibrated when it was taken.
        dataStatus = TimeUtils.getInstance().isCalibrated ? 2 : 1;
    }
}
