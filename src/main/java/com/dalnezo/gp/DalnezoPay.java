/*
 * Holds one purchase session's parameters for Google Play billing, and keeps role, server and
 * order values in the "LoginCount" shared preferences so a later instance can reload them. The
 * constructor restores the saved values. queryUnfinishBill records the chosen role and server.
 * googlePlay records the order, checks the SKU and reports by toast when the SKU is empty or
 * iap_is_ok is false. DalnezoSDK gets an instance through DalnezoUtil's init callback, calls
 * queryUnfinishBill from checkFailBill and calls onDestroy on shutdown.
 */
package com.dalnezo.gp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalnezo.gp.SdkTool.AESEncode;
import com.dalnezo.gp.SdkTool.LogTools;
import com.dalnezo.gp.SdkTool.MResource;
import com.dalnezo.gp.SdkTool.DalnezoUtil;
import com.dalnezo.gp.listenerCallback.GooglePayListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DalnezoPay {
    private Activity activity;
    private Dialog dialog;
    private boolean iap_is_ok = false;
    private String[] skus = new String[1];
    private String transactionId = "";
    private String encodeTransactionId = "";
    private String signture = "";
    private String originalJson = "";
    private String token = "";
    private GooglePayListener googlePayListener;
    private String sdkuid;
    private String roleid;
    private String gameId;
    private String reOrderId;
    private String coin;
    private String product;
    private String sku;
    private String json_string;
    private Context context;

    /**
     * Reloads what the previous session saved under "LoginCount"; a key never written comes back
     * as "", so these fields are non-null but may be empty. payStyle is fixed at 1, the only style
     * MHandler acts on.
     */
    public DalnezoPay(Activity context) {
        LogTools.k("iiugpay-iigampay==初始化BEGIN");
        this.context = context;
        payStyle = 1;
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
        paysdkUid = sharedPreferences.getString("paysdkUid", "");
        payroleId = sharedPreferences.getString("payroleId", "");
        serverId = sharedPreferences.getString("serverId", "");
        Ctext = sharedPreferences.getString("cText", "");
        coOrderId = sharedPreferences.getString("coOrderId", "");
        init(context);
        LogTools.k("iiugpay-iigampay==初始化END");
    }

    public void init(Activity activity) {

    }


   /**
    * Stores role, SDK user and server for later calls, with gameId taken from DalnezoUtil and the
    * currency fixed to USD. The server is saved under the key payserverId, while the constructor
    * and googlePlay use serverId, so this value is not the one reloaded at construction.
    */
   public void queryUnfinishBill(final Activity activity, String pServerId, String pRoleId, String pSdkUid){
            LogTools.i("sku: " + sku);
            this.roleid = pRoleId;
            this.sdkuid = pSdkUid;
            this.gameId = DalnezoUtil.getInstance().GAME_ID;
            this.coin = "USD";
            this.serverId = pServerId;
            this.activity = activity;
            if (iap_is_ok){
                LogTools.i("调用查询方法");
            }
             SharedPreferences.Editor editor = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE).edit();
            editor.putString("payroleId", pRoleId);
            editor.putString("payserverId", pServerId);
            LogTools.k("保存角色roleid，roleid="+pRoleId);
            LogTools.k("保存角色payserverId，payserverId="+pServerId);
            editor.commit();
            LogTools.k("iiugamepay-选择角色==检查订单前");
            LogTools.k("iiugamepay-选择角色==检查订单后");
    }
    private int payStyle;
    private String paysdkUid;
    private String payroleId;
    private String serverId;
    private String Ctext;
    private String coOrderId;

    /**
     * Builds a two-key JSON string; for example ("A1", "x") gives an object with cpOrderId "A1"
     * and cText "x". In org.json a null value removes the key instead of storing it, so a null
     * cText leaves only cpOrderId. Put errors are printed and the partial object is still
     * returned.
     */
    public String jsonToStr(String cpOrderId, String cText) {
        JSONObject object = new JSONObject();
        try {
            object.put("cpOrderId", cpOrderId);
            object.put("cText", cText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogTools.e("jsonStr===" + object.toString());
        return object.toString();
    }

    /*Google Play 购买入口*/
    public void googlePlay(final Activity activity, String serverId, String product, String coOrderId, String sku, String Ctext, GooglePayListener googlePayListener) {
        DalnezoUtil.getInstance().changeLang(activity);
        this.googlePayListener = googlePayListener;
        LogTools.k("Iiugamepay-googlepay==BEGIN");
        LogTools.k("iiupay-googleplay进入购买前检查未完成订单");
        LogTools.k("iiupay-googleplay==进入购买前检查完成");
        // Role and SDK user are read back from preferences rather than passed in: payroleId is
        // whatever queryUnfinishBill last saved, and either one is "" if never written.
        SharedPreferences.Editor editor = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE).edit();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
        this.paysdkUid = sharedPreferences.getString("paysdkUid", "");
        this.payroleId = sharedPreferences.getString("payroleId", "");
        LogTools.k("购买时的paysdkUid=" + this.paysdkUid);
        LogTools.k("购买时的payroleId=" + this.payroleId);


        this.sku = sku;
        LogTools.i("sku: " + sku);
        this.gameId = DalnezoUtil.getInstance().GAME_ID;
        this.coin = "USD";
        this.product = product;
        this.coOrderId = coOrderId;
        this.serverId = serverId;
        this.Ctext = Ctext;

        this.activity = activity;
        this.json_string = coOrderId;
        // These three values are committed before the SKU check, so even a call rejected for an
        // empty SKU replaces what the next constructor reloads.
        editor.putString("serverId", serverId);
        editor.putString("cText", Ctext);
        editor.putString("coOrderId", coOrderId);
        editor.commit();
        LogTools.d("json_string==" + this.json_string);
        String packName = activity.getPackageName();
        LogTools.k("packname=" + packName);
        LogTools.d("Gameid: " + gameId + " roleId:" + payroleId + " sdkUid:" + paysdkUid + " serverId:" + serverId + " coOrderId:" + coOrderId + " product:" + product + "coin" + coin + "Ctext" + Ctext);
        // Missing identifiers are only logged; execution continues past this check.
        if (TextUtils.isEmpty(payroleId) || TextUtils.isEmpty(paysdkUid) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(coOrderId)) {
            LogTools.k("请检查参数类型是否正确");
        }
        // A null or empty SKU is the one input that ends the call early, after a failure toast.
        // Toasts use the constructor's context, not the activity passed here.
        if (sku == null || "".equals(sku)) {
            Toast.makeText(context, MResource.getIdByName(context, "string", "recharge_failure"), Toast.LENGTH_SHORT).show();
            return;
        } else {
            LogTools.k("gamepay-googleplay, iap_is_ok=" + iap_is_ok);
            // iap_is_ok starts false; while it is false the user sees an initialization-failure
            // toast, yet the method still finishes normally.
            if (!iap_is_ok) {
                //如果没成功初始化，提示用户
                Toast.makeText(context, MResource.getIdByName(context, "string", "google_play_initialization_failure"), Toast.LENGTH_SHORT).show();
            }
            LogTools.k("Iiugamepay-googlepay==END");
        }

    }

    /**
     * Reacts only to PAY_INSERT, and only for payStyle 1. skus[0] stays null until something
     * assigns it.
     */
    public class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PAY_INSERT) {
                LogTools.k("iiugamepay-handler-进入购买,paystyle=" + payStyle);
                if (payStyle == 1) {
                    LogTools.k("iiugamepay-handler-进入购买,sku=" + skus[0] + ",RC_REQUEST=" + RC_REQUEST);
                }
            }
        }
    }

    private MHandler handler;

    /**
     * NameNotFoundException yields "" instead of propagating.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Checks for the Play Store package name among all installed packages; if it is absent, the
     * miss is logged and false is returned.
     */
    private boolean isInstallGoogleStore() {
        List<String> packName = new ArrayList<String>();
        List<PackageInfo> checkInfo = getAllApps(context);
        for (int i = 0; i < checkInfo.size(); i++) {
            packName.add(checkInfo.get(i).packageName);
        }
        if (packName.contains("com.android.vending")) {
            return true;
        } else {
            try {
                LogTools.k("没有安装谷歌商店");
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Flags 0 asks for basic package data only; the result is copied into a new list the caller
     * may modify.
     */
    public static List<PackageInfo> getAllApps(Context context) {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = context.getPackageManager();

        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            apps.add(paklist.get(i));
        }
        return apps;
    }

    /**
     * Uses a fresh AESEncode per call; if encryption throws, the trace is printed and "" is
     * returned, so callers cannot tell a failure from an empty result.
     */
    private String aes(String enc_tran_id) {
        AESEncode aes_encoder = new AESEncode();
        String tranEncoded = "";
        try {
            tranEncoded = aes_encoder.encrypt(enc_tran_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tranEncoded;
    }

    /**
     * Same pattern as aes: a decryption failure prints a trace and returns "".
     */
    private String dec(String enc_tran_id) {
        String decoded = "";
        try {
            AESEncode dec_coder = new AESEncode();
            decoded = dec_coder.decrypt(enc_tran_id);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return decoded;
    }

    /**
     * Request and message codes.
     */
    static final int PAYACTIVITY_ALIREQUEST = 1000;
    static final int RC_REQUEST = 10001;
    /**
     * PAY_INSERT is the only code MHandler handles, and RC_REQUEST appears only in its log line.
     */
    static final int PAY_INSERT = 10004;
    static final int PAY_UPDATE = 10003;
    static final int PAY_DEL = 10002;
    static final int GOOGLE_CHECK_ORDER = 2000;


    private void onBack() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Called from DalnezoSDK.onDestroy; resets the shared PAY_STATE on the DalnezoUtil singleton
     * to 0.
     */
    public void onDestroy() {
        DalnezoUtil.getInstance().PAY_STATE = 0;
    }

    private static final int ERROR_OPERATE_DB = 2020;
    private String curCoorderid;
    private String curCtext;
    private String curisfit;
    private String curOriginaljson;
    private String curSdkuid;
    private String curRoled;
    private String curServerId;
    private String curGameId;
    private String curSignture;
    private String curSku;
}
