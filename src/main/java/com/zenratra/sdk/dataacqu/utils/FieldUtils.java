/*
 * Turns a Data record into the JSON object that is sent for it. The record's own props keys are
 * lowercased first; then fields from AppProps for its appId and from the SystemProps singleton are
 * added. A record whose tableName is "event" gets the wider event layout, with device, locale,
 * network, session and local-time fields; any other tableName, including null, gets the shorter
 * user layout. Both layouts add a fresh UUID and call DataUtil.incr on per-appId counter keys for
 * each record built. getCofigField builds a smaller device and app summary without those counters.
 */
package com.zenratra.sdk.dataacqu.utils;

import com.zenratra.sdk.dataacqu.AppProps;
import com.zenratra.sdk.dataacqu.Data;
import com.zenratra.sdk.dataacqu.SystemProps;
import com.zenratra.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldUtils
{
    /**
     * data format
     *
     * @param data the data to format
     */
    public static JSONObject getField (Data data)
    {
        // Runs before the layout choice, so both layouts see the lowercased props, and data.props
        // itself is replaced as a side effect.
        parseData(data);
        if ("event".equals(data.tableName))
        {
            return getEventField(data);
        }
        else
        {
            return getUserField(data);
        }
    }

    public static void parseData (Data data)
    {
        // A null record or null props is left as it is.
        if (data != null && data.props != null)
        {
            Iterator<String> itKeys = data.props.keys();
            Map kvmap = new HashMap();
            while (itKeys.hasNext())
            {
                String key = itKeys.next();
                try
                {
                    Object value = data.props.get(key);
                    // Keys that differ only in case collapse into one. For example, "Level" and
                    // "level" both become "level", keeping the value of whichever the iterator
                    // returns last.
                    key = key.toLowerCase();
                    kvmap.put(key, value);
                }
                catch (JSONException e)
                {
                    LogUtils.e("parse error:" + e.getMessage());
                }
            }
            // A new JSONObject replaces the old props, so any reference to the previous object
            // still has the original keys.
            data.props = new JSONObject(kvmap);
        }
    }

    /**
     * User layout. Besides the copied fields, it adds __lifetime_session_id from DataUtil.incr on
     * "user__lifetime_session_id" plus the appId. That key is separate from the event counters, so
     * user and event records are counted apart.
     */
    public static JSONObject getUserField (Data data)
    {
        //user data property
        JSONObject userField = new JSONObject();
        try
        {
            userField.put("__appid", data.appId);
            userField.put("__data_type", data.dataType);

            // Missing props become an explicit JSON null, so the props key is always present.
            userField.put("props", data.props != null ? data.props : JSONObject.NULL);

            // Whole seconds by integer division. For example, 1700000123456 ms becomes 1700000123,
            // while __event_ms keeps the full value.
            userField.put("__event_time", data.eventTime / 1000L);
            userField.put("__event_ms", data.eventTime);//the time by millisecond
            userField.put("elapsed_real_time", data.elapsedRealtime);//the run time
            userField.put("__data_status", data.dataStatus);

            //get extra info
            AppProps appProps = AppProps.getInstance(data.appId);
            SystemProps systemProps = SystemProps.getInstance();

            // Blank ids are written as JSON null so the key stays present. Fields put without this
            // check, like __environment, are dropped when their value is null, because org.json's
            // put removes a key given null.
            userField.put("__bid", StringUtil.isNotBlank(appProps.__bid) ? appProps.__bid : JSONObject.NULL);
            userField.put("__fid", StringUtil.isNotBlank(appProps.__fid) ? appProps.__fid : JSONObject.NULL);

            // A new UUID on every call, so building the same Data twice gives two different
            // __none_id values.
            userField.put("__none_id", IdUtil.getUUID());

            userField.put("__did", StringUtil.isNotBlank(systemProps.__did) ? systemProps.__did : JSONObject.NULL);//get a universal identifier
            userField.put("__environment", systemProps.__environment);
            userField.put("__platform", systemProps.__platform);
            userField.put("__pkg_name", systemProps.__pkg_name);
            userField.put("__current_version", systemProps.__current_version);
            userField.put("__sdk_version", systemProps.__sdk_version);

            //lifetime user session ID
            userField.put("__lifetime_session_id", DataUtil.incr("user__lifetime_session_id" + data.appId, 1));
        }
        catch (JSONException e)
        {
            // On a JSON error, the fields put before it are still returned.
            e.printStackTrace();
        }
        return userField;
    }

    /**
     * Event layout. Each call also takes __session_id from DataUtil.incr on "__session_id_" plus
     * the appId, and __lifetime_session_id from "event__lifetime_session_id" plus the appId. Both
     * counter keys are per app and separate from the user counter.
     */
    public static JSONObject getEventField (Data data)
    {
        //event data property
        JSONObject eventField = new JSONObject();
        try
        {
            eventField.put("props", data.props != null ? data.props : JSONObject.NULL);

            eventField.put("__appid", data.appId);
            eventField.put("__event_name", data.eventName);
            eventField.put("__event_time", data.eventTime / 1000L);
            eventField.put("__event_ms", data.eventTime);//the time by millisecond
            eventField.put("elapsed_real_time", data.elapsedRealtime);

            eventField.put("__data_status", data.dataStatus);
            eventField.put("__none_id", IdUtil.getUUID());

            //addExtraInfo
            AppProps appProps = AppProps.getInstance(data.appId);
            SystemProps systemProps = SystemProps.getInstance();

            eventField.put("__bid",
                           StringUtil.isNotBlank(appProps.__bid) ? appProps.__bid : JSONObject.NULL);
            eventField.put("__fid",
                           StringUtil.isNotBlank(appProps.__fid) ? appProps.__fid : JSONObject.NULL);
            // Both values come from AppProps for this appId as they stand when the record is
            // built.
            eventField.put("__first_start_time", appProps.__first_start_time);
            eventField.put("__activite_days", appProps.__activite_days);

            eventField.put("__did",
                           StringUtil.isNotBlank(systemProps.__did) ? systemProps.__did : JSONObject.NULL);//get a universal identifier
            eventField.put("__environment", systemProps.__environment);
            eventField.put("__os_version", systemProps.__os_version);
            eventField.put("__device_vender", systemProps.__device_vendor);
            eventField.put("__device_model", systemProps.__device_model);
            eventField.put("__device_type", systemProps.__device_type);
            eventField.put("__dpi_h", systemProps.__dpi_h);
            eventField.put("__dpi_w", systemProps.__dpi_w);
            eventField.put("__language", systemProps.__language);
            eventField.put("__zone", systemProps.__zone);

            eventField.put("__store",
                           StringUtil.isNotBlank(systemProps.__store) ? systemProps.__store : JSONObject.NULL);
            eventField.put("__reg",
                           StringUtil.isNotBlank(systemProps.__reg) ? systemProps.__reg : JSONObject.NULL);

            // The network type is read at build time, not at eventTime; a blank result is sent as
            // JSON null.
            String network = NetworkUtil.getInstance().networkType();
            eventField.put("__network_type",
                           StringUtil.isNotBlank(network) ? network : JSONObject.NULL);

            eventField.put("__platform", systemProps.__platform);
            eventField.put("__pkg_name", systemProps.__pkg_name);
            eventField.put("__current_version", systemProps.__current_version);
            eventField.put("__sdk_version", systemProps.__sdk_version);

            //gain current session id
            eventField.put("__session_id", DataUtil.incr("__session_id_" + data.appId, 1));

            // __local_time is the device clock when the record is built, formatted without a zone.
            // It is not derived from data.eventTime, so for a record built later the two can
            // differ.
            eventField.put("__local_time",
                           TimeUtils.getInstance().getLocatTimeFormat ("yyyy-MM-dd HH:mm:ss"));

            //lifetime event session ID
            eventField.put("__lifetime_session_id",
                           DataUtil.incr("event__lifetime_session_id" + data.appId, 1));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return eventField;
    }

    /**
     * Builds a device and app summary. It uses the key "appid" rather than "__appid", includes no
     * props, UUID or timestamps, and makes no DataUtil.incr calls. Blank did, fid, store and reg
     * are written as JSON null.
     */
    public static JSONObject getCofigField(Data data)
    {
    	JSONObject configField=new JSONObject();
    	try
    	{
    		//get operatSystem provide identifier
            SystemProps systemProps = SystemProps.getInstance();
            AppProps appProps = AppProps.getInstance(data.appId);
            
            configField.put("__current_version", systemProps.__current_version);
        	configField.put("__pkg_name", systemProps.__pkg_name);
        	configField.put("__platform", systemProps.__platform);
        	configField.put("__sdk_version", systemProps.__sdk_version);
        	configField.put("__os_version", systemProps.__os_version);
        	configField.put("__device_vender", systemProps.__device_vendor);
        	configField.put("__device_model", systemProps.__device_model);
        	configField.put("__device_type", systemProps.__device_type);
        	configField.put("__did", StringUtil.isNotBlank(systemProps.__did) ? systemProps.__did : JSONObject.NULL);
        	configField.put("__fid", StringUtil.isNotBlank(appProps.__fid) ? appProps.__fid : JSONObject.NULL);
    		configField.put("__store", StringUtil.isNotBlank(systemProps.__store) ? systemProps.__store : JSONObject.NULL);
    		configField.put("__reg", StringUtil.isNotBlank(systemProps.__reg) ? systemProps.__reg : JSONObject.NULL);
    		configField.put("__language", systemProps.__language);		
    		configField.put("__first_start_time", appProps.__first_start_time);
    		configField.put("appid", data.appId);

    	}
    	
    	catch (JSONException e)
        {
    		
            // On a JSON error, the partly filled object is returned.
            e.printStackTrace();
        }
    	
    	return configField;
    }
}
