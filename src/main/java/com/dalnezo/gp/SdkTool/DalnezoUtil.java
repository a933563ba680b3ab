package com.dalnezo.gp.SdkTool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.dalnezo.gp.DalnezoPay;
import com.dalnezo.gp.listenerCallback.IFuntionCheck;
import com.dalnezo.gp.listenerCallback.OnInitListener;
import com.dalnezo.gp.listenerCallback.OnUpGradeListener;
import com.dalnezo.gp.service.FloatViewService;
import com.dalnezo.gp.widget.FloatView;
import com.zenratra.sdk.dataacqu.EasConfig;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.utils.DeviceUtil;
import com.zenratra.sdk.dataacqu.utils.HttpUtil;

import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The game's config and the calls to the game server. The config is the game's manifest
 * meta-data: GAME_ID, GAME_SERVER_URL (the game server's address), EAS_URL (the data server's),
 * TAPTAP_ID, TAPTAP_TOKEN and TAPTAP_URL.
 */
public class DalnezoUtil {

    private static DalnezoUtil instance;

    public String GAME_ID = "";
    public String LOGINURL = "";
    public int PAY_STATE = 0;
    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void uInitialize(Context ctx) {
        if (instance == null) {
            instance = new DalnezoUtil();
            instance.onResetUgameUtil(ctx);
        }
    }

    public static synchronized DalnezoUtil getInstance() {
        if (instance == null) {
            instance = new DalnezoUtil();
        }
        return instance;
    }

    /**
     * A meta-data value of the game's manifest, "" when it is absent.
     */
    public static String getDatainfo(Context ctx, String key) {
        String value = DeviceUtil.getMetaData(ctx, key);
        return value == null ? "" : value;
    }

    /** Reads the config again. */
    public void onResetUgameUtil(Context ctx) {
        context = ctx.getApplicationContext();
        GAME_ID = getDatainfo(ctx, "GAME_ID");
        LOGINURL = getDatainfo(ctx, "GAME_SERVER_URL");
    }

    /** The SDK's screens follow the device language. */
    public void changeLang(Context ctx) {
        Resources resources = ctx.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(Locale.getDefault());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The Base64 SHA-1 hash of the app's signing key, which the game registers with its login
     * providers; "" when it cannot be read.
     */
    public String getKeyhash(Context ctx) {
        try {
            Signature[] signatures = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatures[0].toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                LogTools.k("KeyHash:" + keyHash);
                return keyHash;
            }
        } catch (Exception e) {
            LogTools.e("getKeyhash " + e.getMessage());
        }
        return "";
    }

    /** Creates the game's DalnezoPay and hands it over. */
    public void init(Context ctx, OnInitListener onInitListener) {
        onInitListener.initGooglePay(new DalnezoPay((Activity) ctx));
    }

    /** Asks the game server for the latest version of the game. */
    public void getUpGradeGame(Context ctx, final OnUpGradeListener listener) {
        post("/version", new String[]{"gid", GAME_ID}, new Result() {
            @Override
            public void onAnswer(JSONObject answer) {
                LogTools.k("latest version " + answer.optString("version") + ", running " + DalnezoPay.getVersionName(ctx));
                listener.success();
            }

            @Override
            public void onFail(String msg) {
                LogTools.e("upgrade check failed: " + msg);
                listener.faile();
            }
        });
    }

    /** Starts data collection: the data SDK, pointed at EAS_URL when the config names one. */
    public void sdkCollect(Context ctx) {
        EasConfig config = null;
        String url = getDatainfo(ctx, "EAS_URL");
        if (!TextUtils.isEmpty(url)) {
            config = new EasConfig();
            config.setUrl(url);
        }
        YFDataAgent.init(ctx, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                LogTools.k("data collection started");
            }

            @Override
            public void onInitFailed(String msg) {
                LogTools.e("data collection failed: " + msg);
            }
        }, config);
    }

    /**
     * Asks the game server for the role's function switches, saves them for onResume
     * ("floatStatus", "floatgiftStatus") and reports them. A switched-off floating button is
     * hidden at once.
     */
    public void checkFuction(String serverId, String roleId, String sdkUid, String gid, final IFuntionCheck funtionCheck,
                             final FloatViewService floatViewService, FloatView floatView) {
        post("/function", new String[]{"gid", gid, "serverId", serverId, "roleId", roleId, "uid", sdkUid}, new Result() {
            @Override
            public void onAnswer(JSONObject answer) {
                String floatStatus = answer.optString("floatStatus");
                String floatgiftStatus = answer.optString("floatgiftStatus");
                prefs().edit().putString("floatStatus", floatStatus).putString("floatgiftStatus", floatgiftStatus).commit();
                if (!"0".equals(floatStatus) && floatViewService != null) {
                    floatViewService.hideFloat();
                }
                if (funtionCheck != null) {
                    funtionCheck.onSuccess(floatStatus, floatgiftStatus);
                }
            }

            @Override
            public void onFail(String msg) {
                if (funtionCheck != null) {
                    funtionCheck.onFail(msg);
                }
            }
        });
    }

    /** Ends the session: the logged-in uid is forgotten. */
    public void logout(Context ctx) {
        ctx.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE).edit().remove("paysdkUid").commit();
    }

    /** Forgets the saved login token, so the next login asks for the password. */
    public void clearAutoLogin(Context ctx) {
        ctx.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE).edit().remove("token").commit();
    }

    public static synchronized void clean() {
        instance = null;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
    }

    /** A game server answer, delivered on the main thread. */
    public interface Result {
        void onAnswer(JSONObject answer);

        void onFail(String msg);
    }

    /**
     * Posts the given name/value pairs as JSON to the game server; an answer whose "code" is not
     * 0 is a failure with its "msg".
     */
    public void post(String path, String[] params, final Result result) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < params.length; i += 2) {
                body.put(params[i], params[i + 1]);
            }
        } catch (Exception e) {
            LogTools.e("post " + e.getMessage());
        }
        HttpUtil.post(LOGINURL + path, null, body.toString(), false, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(HttpUtil.Response response) {
                JSONObject answer = null;
                try {
                    answer = new JSONObject(response.responseContent);
                } catch (Exception e) {
                    LogTools.e("bad answer from " + path + ": " + response.responseContent);
                }
                final JSONObject json = answer;
                mainHandler.post(() -> {
                    if (response.responseCode == 200 && json != null && json.optInt("code") == 0) {
                        result.onAnswer(json);
                    } else {
                        result.onFail(json != null ? json.optString("msg") : "HTTP " + response.responseCode);
                    }
                });
            }

            @Override
            public void onError(HttpUtil.Response response) {
                mainHandler.post(() -> result.onFail(response.errorMessage));
            }
        });
    }
}
