/*
 * Posts the device id to the main app id's REG endpoint without blocking the caller. It reads
 * "reg" from a 200 answer and stores a non-blank region in memory and in the cache. The optional
 * callback hears the outcome on the worker thread.
 */
package com.zenratra.sdk.dataacqu.utils;

import com.zenratra.sdk.dataacqu.SystemProps;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.zenratra.utils.LogUtils;

import org.json.JSONObject;

/**
 * Asks the data server for the device's region and keeps it in SystemProps.__reg and the cache.
 */
public class RegUtil {

    public static void requestReg() {
        // Without a callback, the only results are the stored region and debug logs.
        requestReg(null);
    }

    public static void requestReg(final RegionCallback regionCallback) {
        JSONObject body = new JSONObject();
        try {
            // putOpt skips a null value, so without a device id the body is {}.
            body.putOpt("did", SystemProps.getInstance().__did);
        } catch (Exception e) {
            LogUtils.e("put error:" + e.getMessage());
        }
        HttpUtil.post(HttpUtil.getUrlForappid("REG", SystemProps.getInstance().mainAppId), null, body.toString(), false, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(HttpUtil.Response response) {
                // reg stays null for any non-200 answer or unparsable body, so these cases all
                // lead to onFailed.
                String reg = null;
                if (response.responseCode == 200) {
                    try {
                        // optString returns "" when the key is missing, and isBlank treats that as
                        // a failure too.
                        reg = new JSONObject(response.responseContent).optString("reg");
                    } catch (Exception e) {
                        LogUtils.e("reg parse error:" + e.getMessage());
                    }
                }
                if (StringUtil.isBlank(reg)) {
                    if (regionCallback != null) {
                        regionCallback.onFailed("reg request failed:" + response.responseCode);
                    }
                    return;
                }
                // The region is stored before the callback runs, so the callback already sees
                // SystemProps updated.
                SystemProps.getInstance().__reg = reg;
                DataUtil.getCache().put("__reg_reo_count", reg);
                if (regionCallback != null) {
                    regionCallback.onSuccess(reg);
                }
            }

            @Override
            public void onError(HttpUtil.Response response) {
                LogUtils.d("reg request onError: " + response.errorMessage);
                // No answer arrived. The stored region is left as it was.
                if (regionCallback != null) {
                    regionCallback.onFailed(response.errorMessage);
                }
            }
        });
    }
}
