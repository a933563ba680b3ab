/*
 * Fetches an app's upload config from the server without blocking the caller. A 200 answer with a
 * non-blank body is cached under "__config_" + appId and then applied to AppProps through
 * ImplHandle.
 */
package com.zenratra.sdk.dataacqu.utils;

import com.zenratra.sdk.dataacqu.Data;
import com.zenratra.sdk.dataacqu.statistics.ImplHandle;
import com.zenratra.utils.LogUtils;

public class ExecuteUtil {

    /**
     * Fetches the app's upload config, keeps it in the cache under "__config_" + appId and applies
     * it.
     */
    public static void requestConfig(final String appId) {
        Data data = new Data();
        data.appId = appId;
        String body = FieldUtils.getCofigField(data).toString();
        // sync is false, so this call returns at once and the callback runs later on a worker
        // thread. No extra headers are sent.
        HttpUtil.post(HttpUtil.getUrlForappid("CONFIG", appId), null, body, false, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(HttpUtil.Response response) {
                // A non-200 or blank answer leaves any previously cached config, and the settings
                // already applied from it, in place.
                if (response.responseCode != 200 || StringUtil.isBlank(response.responseContent)) {
                    LogUtils.d("config request failed:" + response.responseCode);
                    return;
                }
                // The body is stored before it is parsed. A body that ImplHandle cannot parse
                // stays in the cache, and the exception is only logged.
                DataUtil.getCache().put("__config_" + appId, response.responseContent);
                try {
                    ImplHandle.getConfigJsonByAppid(appId);
                } catch (Exception e) {
                    LogUtils.e("config error:" + e.getMessage());
                }
            }

            @Override
            public void onError(HttpUtil.Response response) {
                // onError means no answer arrived at all. Neither the cache nor AppProps changes.
                LogUtils.d("config request onError: " + response.errorMessage);
            }
        });
    }
}
