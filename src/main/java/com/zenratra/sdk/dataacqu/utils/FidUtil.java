/*
 * Fetches an fid for an app id from the server and stores it in AppProps and the DataUtil cache.
 * requestFid builds a signed JSON body from the device did and the app's bid and fid, then posts
 * it. On a non-200 code or a transport error it hands over to requestFidagin, which makes one more
 * attempt and stops there. The static isRequesting flag is shared by both methods: requestFid sets
 * it, and it stays set across the retry until one of the final handlers clears it. Results reach
 * the caller through FidRequestCallback.
 */
package com.zenratra.sdk.dataacqu.utils;

import com.zenratra.sdk.dataacqu.AppProps;
import com.zenratra.sdk.dataacqu.SystemProps;
import com.zenratra.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FidUtil
{
    /**
     * True from the moment requestFid posts until a final success or error branch in either method
     * resets it. A call made while it is true is turned away with onError rather than queued.
     */
    private static volatile boolean	isRequesting;

    /**
     * fid request
     */
    public static synchronized void requestFid (final String appId, String requestType, final FidRequestCallback fidRequestCallback)
    {
        // When offline, the method returns at once: the flag is not set and the callback is not
        // called, so the caller gets no answer for this attempt.
        if (!NetworkUtil.getInstance().isNetworkAvailable())
        {
            return;
        }

        // The synchronized lock covers only this method body, and response handlers can run after
        // it returns, so this flag is what keeps a second request out for the whole round trip.
        if (isRequesting)
        {
            LogUtils.d("重复请求fid"+requestType);
            if (fidRequestCallback != null)
            {
                fidRequestCallback.onError("fid request dumpty"+requestType);
            }
            return;
        }

        // Set before the post, so a retry started from the handlers below still counts as the same
        // request in progress.
        isRequesting = true;

        String did = SystemProps.getInstance().__did;
        String bid = AppProps.getInstance(appId).__bid;
        // The fid already held for this app is sent along; getPostDatas leaves it out of the body
        // when it is blank.
        String fid = AppProps.getInstance(appId).__fid;

        LogUtils.d("fid request Type：" + requestType);

        String postDatas = getPostDatas(appId, did, bid, fid);
        
        String req = HttpUtil.getUrlForappid("FID",appId);
        
        HttpUtil.post(req, null, postDatas, false, new HttpUtil.CallBack()
        {
            @Override
            public void onSuccess (HttpUtil.Response response)
            {
                // Only a 200 body is parsed; any other code gets exactly one more try through
                // requestFidagin.
                if (response.responseCode == 200)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.responseContent);
                        String fid = jsonObject.optString("fid");
                        String resAppId = jsonObject.optString("appid");
                        // A 200 reply without a usable fid counts as failure and is not retried,
                        // so a stored fid is never replaced by a blank one.
                        if (StringUtil.isBlank(fid))
                        {
                            LogUtils.d("error: http request fid is null ");
                            isRequesting = false;
                            if (fidRequestCallback != null)
                            {
                                fidRequestCallback.onError("error: http request fid is null");
                            }
                            return;
                        }
                        // Stored under the response's appid rather than the requested appId. For
                        // example, appid "a1" writes AppProps for "a1" and the cache key
                        // "__fid_a1".
                        AppProps.getInstance(resAppId).__fid = fid;
                        DataUtil.getCache().put("__fid_" + resAppId, fid);

                        if (fidRequestCallback != null)
                        {
                            fidRequestCallback.onSucess(fid);
                        }
                        LogUtils.d("http request onSuccess :" + jsonObject.toString());
                        // Cleared only after onSucess returns; if the callback throws, the catch
                        // below clears the flag and also reports onError.
                        isRequesting = false;
                    }
                    catch (Exception e)
                    {
                        isRequesting = false;
                      	LogUtils.e(e.getMessage());
                        if (fidRequestCallback != null)
                        {
                            fidRequestCallback.onError("fid response error: " + e.getMessage());
                        }
                    }
                }
                else
                {
                    // The flag is left set here; requestFidagin resets it on each of its outcomes.
                    requestFidagin(appId, fidRequestCallback);
                }
            }

            @Override
            public void onError (HttpUtil.Response response)
            {
                requestFidagin(appId, fidRequestCallback);

                LogUtils.d(" http request onError: " + response.errorMessage);
            }
        });

    }

    /**
     * Single follow-up attempt with no further retry. It neither checks nor sets isRequesting on
     * entry, but it clears it on every outcome, including offline, so a later requestFid can run.
     */
    public static void requestFidagin (final String appId, final FidRequestCallback fidRequestCallback)
    {
        // Unlike the first attempt, being offline here is reported through onError, since the
        // caller is already waiting on this request.
        if (!NetworkUtil.getInstance().isNetworkAvailable())
        {
            if (fidRequestCallback != null)
            {
                fidRequestCallback.onError("isNetworkAvailable error");
            }
            isRequesting = false;
            return;
        }

        String did = SystemProps.getInstance().__did;
        String bid = AppProps.getInstance(appId).__bid;
        String fid = AppProps.getInstance(appId).__fid;

        String postDatas = getPostDatas(appId, did, bid, fid);
        HttpUtil.post(HttpUtil.getUrlForappid("FID",appId), null, postDatas, false, new HttpUtil.CallBack()
        {
            @Override
            public void onSuccess (HttpUtil.Response response)
            {
                if (response.responseCode == 200)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.responseContent);
                        String fid = jsonObject.optString("fid");
                        String resAppId = jsonObject.optString("appid");
                        if (StringUtil.isBlank(fid))
                        {
                            LogUtils.d("error: two http request fid is null ");
                            isRequesting = false;
                            if (fidRequestCallback != null)
                            {
                                fidRequestCallback.onError("error: two http request fid is null");
                            }
                            return;
                        }
                        AppProps.getInstance(resAppId).__fid = fid;
                        DataUtil.getCache().put("__fid_" + resAppId, fid);

                        LogUtils.d("two fid http request onSuccess :" + jsonObject.toString());

                        if (fidRequestCallback != null)
                        {
                            fidRequestCallback.onSucess(fid);
                        }

                        isRequesting = false;
                    }
                    catch (Exception e)
                    {
                       LogUtils.e(e.getMessage());
                        isRequesting = false;
                        if (fidRequestCallback != null)
                        {
                            fidRequestCallback.onError("two fid response error: " + e.getMessage());
                        }
                    }
                }
                else
                {
                    // A second non-200 reply ends the chain with an error instead of retrying
                    // again.
                    isRequesting = false;
                    if (fidRequestCallback != null)
                    {
                        fidRequestCallback.onError("isNetworkAvailable error not 200");
                    }
                }
            }

            @Override
            public void onError (HttpUtil.Response response)
            {
                LogUtils.d("two fid http request onError: " + response.errorMessage);
                isRequesting = false;

                if (fidRequestCallback != null)
                {
                    fidRequestCallback.onError("two fid http request onError: " + response.errorMessage);
                }
            }
        });
    }



    /**
     * Builds the request body. For example, did "d1", appId "a1", a blank bid and fid "f1" give
     * did, fid and sign keys, where sign is the MD5 of "d1a1eas1".
     */
    private static String getPostDatas (String appId, String did, String bid, String fid)
    {
        JSONObject json = new JSONObject();
        String sign = IdUtil.getMD5(new StringBuffer(did)
                    .append(appId)
                    .append("eas")
                    .append("1").toString());


        try
        {
            json.putOpt("did", did);
            // bid and fid are added only when not blank; putOpt also skips a null value.
            if (StringUtil.isNotBlank(bid))
            {
                json.putOpt("bid", bid);
            }
            if (StringUtil.isNotBlank(fid))
            {
                json.putOpt("fid", fid);
            }
            json.putOpt("sign", sign);
        }
        catch (JSONException e)
        {
            // On a JSON error, the body built so far is still returned and posted.
            LogUtils.e("put error:" + e.getMessage());
        }
        String ret = json.toString();
        LogUtils.d("getPostDatas data:" + ret);
        return ret;
    }
    


    /**
     * Receives the outcome of requestFid or requestFidagin; onSucess gets the non-blank fid that
     * has already been written to AppProps and the cache.
     */
    public interface FidRequestCallback
    {
        void onSucess (String fid);

        void onError (String errorMsg);
    }

}
